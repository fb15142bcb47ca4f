/*
 * Once a banner bitmap has loaded, scales it so its width matches the longer screen side, and
 * resizes an enclosing BannerViewPager to the scaled height.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.alvavex.svenbenny.whitelabelapplication.views.BannerViewPager;

final class BannerLoadingListener extends SimpleImageLoadingListener {
    final BannerPagerAdapter bannerAdapter;

    BannerLoadingListener(BannerPagerAdapter bannerPagerAdapter) {
    	bannerAdapter = bannerPagerAdapter;
    }

	@Override
	public final void onLoadingComplete(String imageUri, View v, Bitmap b) {

		DisplayMetrics dm = v.getContext().getResources().getDisplayMetrics();
		int maxScreenDim = Math.max(dm.heightPixels, dm.widthPixels);

		// Example: on a 1080 by 1920 screen, a 960-pixel-wide bitmap gets scale 2.0, and a bitmap
		// height of 400 makes the pager 800 pixels high.
		float scone = maxScreenDim / (float)b.getWidth();
		Matrix m = new Matrix();
		m.setScale(scone,scone);

		// BannerPagerAdapter loads into ImageViews with the MATRIX scale type, which
		// setImageMatrix needs in order to take effect.
		ImageView targetImageView = (ImageView) v;
		targetImageView.setImageMatrix(m);
		ViewParent vp = v.getParent();
		if (vp != null) {
			if (BannerViewPager.class.isInstance(vp)) {
				BannerViewPager bvp = (BannerViewPager) vp;
				int height = (int) (scone * b.getHeight());
				bvp.setHeight(height);
			}
		}
    }
}
