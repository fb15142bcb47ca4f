/*
 * Pages a list of image URLs, each shown as a centered ImageView that fades in over 250 ms, with
 * images cached in memory and on disk. setUrls replaces the list and refreshes the pager. A page
 * takes the click listener that is set when the page is created. destroyItem cancels any load
 * still pending for a removed page.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public final class ImagePagerAdapter extends PagerAdapter {
	  public List<String> imageUrls;
	  public View.OnClickListener clickListener;
	  private final DisplayImageOptions displayOptions;

	  public ImagePagerAdapter() {
	      DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
	      b.cacheInMemory(true);
	      b.cacheOnDisk(true);
	      b.displayer(new FadeInBitmapDisplayer(250));
	      this.displayOptions = b.build();
	  }

	  public final void setClickListener(View.OnClickListener listener) {
	    clickListener = listener;
	  }

	  /**
	   * Shows the main image (when there is one) followed by the secondary images.
	   */
	  public final void setUrls(String mainUrl, List<String> secondaryUrls) {
	    List<String> urls = new ArrayList<String>();
	    // An empty or null main URL is skipped: a main of a with secondaries b and c gives a, b,
	    // c, while an empty main gives only b, c.
	    if (mainUrl != null && mainUrl.length() > 0) {
	      urls.add(mainUrl);
	    }
	    if (secondaryUrls != null) {
	      urls.addAll(secondaryUrls);
	    }
	    imageUrls = urls;
	    notifyDataSetChanged();
	  }

	  @Override
	  public final int getCount() {
	    return imageUrls != null ? imageUrls.size() : 0;
	  }

	  @Override
	  public final Object instantiateItem(ViewGroup view, int position) {
	    // Without a container there is nowhere to add the page, so null is returned.
	    if (view == null) return null;
	    ImageView imageView = new ImageView(view.getContext());

	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	    imageView.setLayoutParams(params);
	    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    imageView.setOnClickListener(clickListener);

	    String imageUrl = imageUrls.get(position);
	    ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions);

	    view.addView(imageView);
	    return imageView;
	  }

	  @Override
	  public final void destroyItem(ViewGroup view, int position, Object object) {
	    view.removeView((View) object);
	    // Cancelling keeps a slow download from finishing into a page that is no longer shown.
	    if (ImageView.class.isInstance(object)) {
	      ImageLoader.getInstance().cancelDisplayTask((ImageView) object);
	    }
	  }

	  @Override
	  public final boolean isViewFromObject(View v, Object o) {
	    return v == o;
	  }

	  @Override
	  public final int getItemPosition(Object object) {
	    // -2 is POSITION_NONE, so setUrls rebuilds all pages.
	    return -2;
	  }
	}
