/*
 * PagerAdapter that turns imageUrls into pages, one PreviewImageView per URL, each loaded
 * asynchronously through Universal Image Loader. The page count comes from imageUrls, which code
 * in this package assigns directly, and previewView supplies the resources for margins and
 * padding. Pages are created and added in instantiateItem and removed in destroyItem; the removed
 * view's own detach hook then cancels its load.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.serendipity.voguethailand.R;

import java.util.List;

final class ProductPreviewPagerAdapter extends PagerAdapter {

    final ProductPreviewItemView previewView;
    /**
     * Assigned directly from within the package; null means zero pages. Callers that replace it
     * need notifyDataSetChanged for the pager to see the new count.
     */
    List<String> imageUrls;
    private DisplayImageOptions displayOptions;

    public ProductPreviewPagerAdapter(ProductPreviewItemView previewView) {
        super();
        this.previewView = previewView;

        // Built once and shared by every page, so a recreated page reuses the memory or disk copy
        // instead of fetching again, with a 250 ms fade-in on display.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.displayer(new FadeInBitmapDisplayer(250));
        displayOptions = builder.build();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Contents of ViewPager
        ImageView imageView = new PreviewImageView(this, container.getContext());
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Side margins and side padding both come from dimension resources; top and bottom stay 0.
        fl.setMargins(previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_margin), 0, previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_margin), 0);
        imageView.setLayoutParams(fl);
        imageView.setPadding(previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_side_padding), 0, previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_side_padding), 0);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // position indexes imageUrls directly; the pager asks only for positions below getCount.
        ImageLoader.getInstance().displayImage(imageUrls.get(position), imageView, displayOptions);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public final int getCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        // The page objects are the views themselves, as returned by instantiateItem, so identity
        // comparison is enough.
        return view == o;
    }
}
