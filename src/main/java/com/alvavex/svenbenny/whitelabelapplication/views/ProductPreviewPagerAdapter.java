package com.alvavex.svenbenny.whitelabelapplication.views;

import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.g.a.b.e_2;
import com.g.a.b.f_2;
import com.serendipity.voguethailand.R;

import java.util.List;

/**
 * Pages over imageUrls, one image per page; a null list gives zero pages.
 */
final class ProductPreviewPagerAdapter extends PagerAdapter {

    final ProductPreviewItemView previewView;
    List<String> imageUrls;
    private com.g.a.b.d_2 displayOptions;

    public ProductPreviewPagerAdapter(ProductPreviewItemView previewView) {
        super();
        this.previewView = previewView;

        // The display options are built once here and shared by every page.
        e_2 builder = new e_2();
        builder.h = true;
        builder.i = true;
        builder.q = new com.g.a.b.c.b_2(250);
        displayOptions = builder.a();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Contents of ViewPager
        ImageView imageView = new PreviewImageView(this, container.getContext());
        // Page images are centred, with equal margins on the left and right from
        // issue_preview_item_image_margin.
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        fl.setMargins(previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_margin), 0, previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_margin), 0);
        imageView.setLayoutParams(fl);
        imageView.setPadding(previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_side_padding), 0, previewView.getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_side_padding), 0);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Loads asynchronously into the view; imageUrls must hold at least position + 1 entries
        // here.
        f_2.a().a(imageUrls.get(position), imageView, displayOptions);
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
        // Each page's key object is the page view itself, as returned by instantiateItem.
        return view == o;
    }
}
