/*
 * Pages a sorted copy of products, one issue_preview_item view per page, recycling page views
 * through a stack. setProducts copies the given collection and sorts it with the grid's
 * comparator, so pages follow ProductGridAdapter's order. instantiateItem reuses the most recently
 * removed view when one exists and binds product, download progress, title and description to it.
 * destroyItem cancels any pending thumbnail load before returning the view to the stack.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductPreviewItemView;
import com.alvavex.svenbenny.whitelabelapplication.views.ViewCache;
import com.serendipity.voguethailand.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class ProductPreviewAdapter extends PagerAdapter {

	private Context context;
	private List<ProductInfo> products;
	private DisplayImageOptions displayOptions;
	/**
	 * Views removed by destroyItem, reused last-in first-out by instantiateItem.
	 */
	private Stack<View> recycledViews;

	public ProductPreviewAdapter(Context context) {
		this.context = context;

		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
		b.showImageForEmptyUri(R.color.brand_background_color);
		b.showImageOnLoading(R.color.brand_background_color);
		b.showImageOnFail(R.drawable.issue_cover_thumbnail);
		b.cacheInMemory(true);
		b.cacheOnDisk(true);
		b.displayer(new FadeInBitmapDisplayer(250));
		this.displayOptions = b.build();
		this.recycledViews = new Stack<View>();
	}

	public final void setProducts(Collection<ProductInfo> products) {
		// A copy, so later changes to the caller's collection do not reach the pages until
		// setProducts is called again.
		this.products = new ArrayList<ProductInfo>(products);
		Collections.sort(this.products, ProductGridAdapter.getSortOrder());
		// Tells the pager the data changed; because getItemPosition returns POSITION_NONE, every page is
		// rebuilt.
		this.notifyDataSetChanged();
	}
	
	public final ProductInfo getProduct(int position) {
	    
	    ProductInfo rv = null;
	    // Positions past the end, or a call before setProducts, give null.
	    if (this.products != null && this.products.size() > position) {
	        rv = this.products.get(position);
	    }
	    return rv;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int pos) {
		View productView = null;
		if (this.recycledViews.isEmpty()) {
			// Inflated with the container for its layout params but not attached; addView below
			// attaches it.
			productView = LayoutInflater.from(this.context).inflate(
			        R.layout.issue_preview_item, container, false);
		} else {
			productView = this.recycledViews.pop();
		}

		ProductPreviewItemView parentView = (ProductPreviewItemView) ViewCache
		        .findCachedView(productView,
		                R.id.issue_preview_item_frame);
		final ProductInfo productInfo = this.products.get(pos);
		TextView view_title = (TextView) ViewCache.findCachedView(parentView,
		        R.id.product_title);
		TextView view_description = (TextView) ViewCache
		        .findCachedView(parentView, R.id.product_description);
		ViewCache.findCachedView(parentView, R.id.favorite_button);
		ProgressBar downloadProgress = (ProgressBar) ViewCache.findCachedView(
		        parentView, R.id.download_progress);
		
		parentView.setProduct(productInfo);
		   // Download state 2 fills the progress bar: the second value of the progress pair is its
		   // maximum and the first its position.
		   if (productInfo.downloadState == 2)
          {
              Pair<Long, Long> currentProgress = productInfo.getProgress();
              
              downloadProgress.setMax(currentProgress.second.intValue());
              downloadProgress.setProgress(currentProgress.first.intValue());
          }      
		parentView.refresh();

		productInfo.addListener(parentView);

		view_title.setText(productInfo.title);
		view_description.setText(productInfo.description);

		container.addView(productView);
		return productView;
	}

	@Override
	public final void destroyItem(ViewGroup container, int pos, Object object) {
		View productView = (View) object;
		ImageView thumb = (ImageView) ViewCache.findCachedView(productView,
		        R.id.product_thumbnail);

		// Cancels a thumbnail load still running, so it cannot finish into a view that is about to
		// be reused for another product.
		ImageLoader.getInstance().cancelDisplayTask(thumb);

		container.removeView(productView);

		// The view is pushed only after removal, so a view in the stack never has a parent when it
		// is popped and added again.
		this.recycledViews.push(productView);
	}

	@Override
	public final int getCount() {
		return this.products != null ? this.products.size() : 0;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public final int getItemPosition(Object object) {
		return -2;
	}
}
