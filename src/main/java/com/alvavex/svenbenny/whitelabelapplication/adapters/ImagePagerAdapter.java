package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.support.v4.view.ab;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.g.a.b.e_2;
import com.g.a.b.f_2;

import java.util.List;

public final class ImagePagerAdapter extends ab {
	  /**
	   * Both fields are public and read on each instantiate call; changing them needs a
	   * data-change notice to take effect.
	   */
	  public List<String> imageUrls;
	  public View.OnClickListener clickListener;
	  private final com.g.a.b.d_2 displayOptions;

	  public ImagePagerAdapter() {
	      e_2 b = new e_2();
	      b.h = true;
	      b.i = true;
	      b.q = new com.g.a.b.c.b_2(250);
	      this.displayOptions = b.a();
	  }

	  @Override
	  public final int b() {
	    return imageUrls != null ? imageUrls.size() : 0;
	  }

	  @Override
	  public final Object a(ViewGroup view, int position) {
	    // With no container there is nothing to add to, so no page is made.
	    if (view == null) return null;
	    ImageView imageView = new ImageView(view.getContext());

	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	    imageView.setLayoutParams(params);
	    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    imageView.setOnClickListener(clickListener);

	    String imageUrl = imageUrls.get(position);
	    f_2.a().a(imageUrl, imageView, displayOptions);

	    view.addView(imageView);
	    return imageView;
	  }

	  @Override
	  public final void a(ViewGroup view, int position, Object object) {
	    // The view is removed first, then its pending image request is cancelled so a late load
	    // cannot reach a detached view.
	    view.removeView((View) object);
	    if (ImageView.class.isInstance(object)) {
	      f_2.a().a((ImageView) object);
	    }
	  }

	  @Override
	  public final boolean a(View v, Object o) {
	    return v == o;
	  }

	  @Override
	  public final int c() {
	    // POSITION_NONE: any data change rebuilds every page.
	    return -2;
	  }
	}
