package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.net.Uri;
import android.support.v4.view.ab;
import android.support.v4.view.bc;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.g.a.b.e_2;
import com.g.a.b.f_2;
import com.alvavex.svenbenny.serviceplus.pojos.Banner;

import java.util.List;

public final class BannerPagerAdapter extends ab {
	private List<Banner> banners;
	private com.g.a.b.d_2 displayOptions;
	private com.g.a.b.a.e loadListener = new BannerLoadingListener(this);

	@Override
	public final void a(ViewGroup v, int i, Object obj) {

		v.removeView((View)obj);
	}

	@Override
	public final int b() {

		// A null banner list counts as empty, so the pager shows no pages.
		return banners != null ? banners.size() : 0;
	}

	@Override
	public final Object a(ViewGroup container, int position) {

		// Each page is a new ImageView; views are never reused, and destroying a page only removes
		// the view.
		Banner banner = banners.get(position);

		final String href = banner.getLink();
		final String imagelink = banner.getImage();

		Uri uri = null;
		if (href != null) {
			uri = Uri.parse(href);
		}

		ImageView imageView = new ImageView(container.getContext());
		bc vpp = new bc();
		// -1 is MATCH_PARENT for both sides; the load listener later sets the real height through
		// the image matrix.
		vpp.width = -1;
		vpp.height = -1;
		imageView.setLayoutParams(vpp);
		// MATRIX scale type is needed for the matrix set by BannerLoadingListener to have any
		// effect.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnClickListener(new BannerClickListener(this, uri));

		container.addView(imageView);

		f_2.a().a(imagelink, new com.g.a.b.e.b_2(imageView), displayOptions, loadListener, null);

		return imageView;
	}

	@Override
	public final boolean a(View v, Object obj) {

		return v == obj;
	}

	@Override
	public final int c() {

		// -2 is the pager's POSITION_NONE, so every page is rebuilt whenever the data changes.
		return -2;
	}

	public BannerPagerAdapter(List<Banner> banners) {
		this.banners = banners;

		e_2 b = new e_2();
		b.i = true;
		b.h = true;
		this.displayOptions = b.a();
	}
}
