/*
 * Pages a list of banners for a ViewPager, one full-size ImageView per banner. Each page gets a
 * BannerClickListener for the banner's parsed link and loads its image through the shared
 * ImageLoader with disk and memory caching. The single BannerLoadingListener shared by all pages
 * then scales the image and sets the pager height.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alvavex.svenbenny.serviceplus.pojos.Banner;

import java.util.List;

public final class BannerPagerAdapter extends PagerAdapter {
	private List<Banner> banners;
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener loadListener = new BannerLoadingListener(this);

	@Override
	public final void destroyItem(ViewGroup v, int i, Object obj) {

		v.removeView((View)obj);
	}

	@Override
	public final int getCount() {

		return banners != null ? banners.size() : 0;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {

		Banner banner = banners.get(position);

		final String href = banner.getLink();
		final String imagelink = banner.getImage();

		// A banner without a link keeps a null Uri, which makes its click listener do nothing.
		Uri uri = null;
		if (href != null) {
			uri = Uri.parse(href);
		}

		ImageView imageView = new ImageView(container.getContext());
		ViewPager.LayoutParams vpp = new ViewPager.LayoutParams();
		// -1 is MATCH_PARENT, so the image fills the page.
		vpp.width = -1;
		vpp.height = -1;
		imageView.setLayoutParams(vpp);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnClickListener(new BannerClickListener(this, uri));

		container.addView(imageView);

		// The view is added to the container before loading so the listener can reach its parent
		// pager through getParent; no progress listener is passed.
		ImageLoader.getInstance().displayImage(imagelink, new ImageViewAware(imageView), displayOptions, loadListener, null);

		return imageView;
	}

	@Override
	public final boolean isViewFromObject(View v, Object obj) {

		return v == obj;
	}

	@Override
	public final int getItemPosition(Object object) {

		// -2 is POSITION_NONE, so notifyDataSetChanged rebuilds every page.
		return -2;
	}

	public BannerPagerAdapter(List<Banner> banners) {
		this.banners = banners;

		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
		b.cacheOnDisk(true);
		b.cacheInMemory(true);
		this.displayOptions = b.build();
	}
}
