/*
 * Binds each ProductInfo in a list to an issue_list_item row. The cover shows a placeholder while
 * loading, on failure and for empty URLs; every action button and the badge are hidden; and the
 * title and optional description are filled in. The cover height comes from the parent width
 * divided by the configured grid column count, at a 1.33 height-to-width ratio. A recycled view is
 * reused only when it is a ProductItemView.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;
import com.alvavex.svenbenny.whitelabelapplication.views.ViewCache;
import com.serendipity.voguethailand.R;

import java.util.List;

/**
 * List view adapter.
 */
public final class IssueListAdapter extends ArrayAdapter<ProductInfo> {
    private DisplayImageOptions displayOptions;

    public IssueListAdapter(Context context, int resourceId,
            List<ProductInfo> objects) {
        super(context, 0, objects);
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.showImageForEmptyUri(R.drawable.issue_cover_thumbnail);
        b.showImageOnFail(R.drawable.issue_cover_thumbnail);
        b.showImageOnLoading(R.drawable.issue_cover_thumbnail);
        b.cacheInMemory(true);
        b.cacheOnDisk(true);
        b.displayer(new FadeInBitmapDisplayer(250));
        this.displayOptions = b.build();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ProductInfo productInfo = getItem(position);

        ProductItemView rowView = null;

        // A recycled view of another type is not reused; a fresh row is inflated without a parent
        // instead.
        if (convertView != null && convertView instanceof ProductItemView) {
            rowView = (ProductItemView) convertView;
        } else {
            rowView = (ProductItemView) LayoutInflater.from(this.getContext())
                    .inflate(R.layout.issue_list_item, null);
        }

        ImageView thumb = (ImageView) ViewCache.findCachedView(rowView, R.id.product_thumbnail);
        TextView view_title = (TextView) ViewCache.findCachedView(rowView, R.id.product_title);
        TextView view_description = (TextView) ViewCache.findCachedView(rowView, R.id.product_description);
        View purchaseButton = ViewCache.findCachedView(rowView, R.id.purchase_button);
        View downloadButton = ViewCache.findCachedView(rowView, R.id.download_button);
        View cancelButton = ViewCache.findCachedView(rowView, R.id.download_cancel_button);
        View readButton = ViewCache.findCachedView(rowView, R.id.read_button);
        View issue_badge = ViewCache.findCachedView(rowView, R.id.badge_frame);
        
        // Everything starts hidden so a reused row keeps nothing from its previous product;
        // refresh runs only after this.
        purchaseButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        readButton.setVisibility(View.GONE);
        issue_badge.setVisibility(View.GONE);

        ImageLoader.getInstance()
                .displayImage(productInfo.imageUrl, thumb, displayOptions);

        float padding_pixel = getContext().getResources().getDimension(R.dimen.grid_item_padding);
        int columns = getContext().getResources()
                .getInteger(R.integer.library_grid_items);
        // When parent is null, the column width stays 0.
        int parent_width = 0;
        if (parent != null) {
            parent_width = parent.getWidth() / columns;
        }

        float orientationFactor = 1.0f;
        // Example: a 900-pixel parent with 3 columns and 10 pixels of padding gives 300 minus 20,
        // so 280 wide and (int) 372.4 = 372 high; the factor of 1.0 leaves the width unchanged.
        float product_width = (parent_width * orientationFactor) - (2.0f * padding_pixel);
        int product_height = (int) (product_width * 1.33f);
        ViewGroup.LayoutParams params = thumb.getLayoutParams();
        params.height = product_height;
        thumb.setLayoutParams(params);
        view_title.setText(productInfo.title);

        if (view_description != null) {
            view_description.setText(productInfo.description);
            // A fixed four lines gives every row the same description height, whatever the text
            // length.
            view_description.setLines(4);
        }

        rowView.refresh();
        return rowView;
    }
}
