/*
 * Shows a filtered, sorted product set as grid rows, each a horizontal LinearLayout of columns
 * item views. products holds every product and visibleProducts the subset currently shown, both
 * ordered by ProductComparator. ProductFilter rebuilds visibleProducts and notifies the adapter;
 * it and addProducts both touch products under lock. getView maps row positions to product
 * indexes, reuses or inflates issue_list_item views, binds progress, badge, favorite star, click
 * listeners and cover image, and sizes each slot so the row fills the width.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.whitelabelapplication.CancelClickListener;
import com.alvavex.svenbenny.whitelabelapplication.DownloadClickListener;
import com.alvavex.svenbenny.whitelabelapplication.IssueCheckedListener;
import com.alvavex.svenbenny.whitelabelapplication.IssuePreviewClickListener;
import com.alvavex.svenbenny.whitelabelapplication.ProductActionClickListener;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.PurchaseProductClickListener;
import com.alvavex.svenbenny.whitelabelapplication.views.FavoriteStarView;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductItemView;
import com.alvavex.svenbenny.whitelabelapplication.views.ViewCache;
import com.serendipity.voguethailand.R;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Grid view adapter. Each row of the list holds {@code columns} products side by side.
 */
public final class ProductGridAdapter extends BaseAdapter implements Filterable {

    private final static String TAG = ProductGridAdapter.class.getSimpleName();
    /**
     * The one comparator used by both sets here, by ProductFilter's result set, and by
     * ProductPreviewAdapter through getSortOrder.
     */
    static Comparator<ProductInfo> sortOrder = new ProductComparator();

    /**
     * All products, whatever the filter; addProducts writes it under lock, and ProductFilter reads
     * it under the same lock.
     */
    public final TreeSet<ProductInfo> products;

    /**
     * Current set of products shown by the adapter, based on activated filter(s).
     */
    final TreeSet<ProductInfo> visibleProducts;

    public ProductFilter filter;
    /**
     * Items per row, read from the library_grid_items resource; getCount and getView divide by it,
     * so it must stay above 0.
     */
    public int columns;

    private final Context context;
    private final DisplayImageOptions displayOptions;

    public final Object lock = new Object();

    private DataObserver listener;

    /**
     * Preferences recording, per issue id, whether the issue shows its badge.
     */
    protected SharedPreferences badgePrefs;

    private final Handler mainHandler;

    @Override
    public final Filter getFilter() {
        return filter;
    }

    @Override
    public final Object getItem(int position) {
        return getProductAt(position);
    }

    public ProductGridAdapter(final Context c, final Set<ProductInfo> productSet) {
        context = c;

        products = new TreeSet<ProductInfo>(sortOrder);

        if (productSet != null) products.addAll(productSet);

        visibleProducts = new TreeSet<ProductInfo>(sortOrder);
        visibleProducts.addAll(products);

        this.filter = new ProductFilter(this);

        columns = context.getResources().getInteger(R.integer.library_grid_items);

        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.showImageForEmptyUri(R.color.brand_background_color);
        b.showImageOnLoading(R.color.brand_background_color);
        b.showImageOnFail(R.drawable.issue_cover_thumbnail);
        b.cacheInMemory(true);
        b.cacheOnDisk(true);
        b.displayer(new FadeInBitmapDisplayer(250));
        displayOptions = b.build();

        listener = new ProductGridObserver(this);

        badgePrefs = c.getSharedPreferences("Badge New", Context.MODE_PRIVATE);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public final boolean addProducts(final Collection<ProductInfo> products) {
        boolean result;
        synchronized(lock) {
           // Only products changes here; the new items appear once ProductFilter runs again and
           // rebuilds visibleProducts. Returns true if any item was not already present under the
           // comparator.
           result = this.products.addAll(products);
        }
        return result;
    }

    /**
     * The number of rows, each holding up to {@code columns} products.
     */
    @Override
    public final int getCount() {
        // Example: 7 visible products in 3 columns give ceil(7 / 3.0) = 3 rows, the last holding
        // one product and two blank slots.
        return (int) Math.ceil((visibleProducts.size() * 1.0f) / columns);
    }

    private ProductInfo getProductAt(int index) {
        // Walks the sorted set in order, so the lookup is linear in the index; an index past the
        // end returns null.
        int i = 0;
        ProductInfo rv = null;
        for (ProductInfo value : visibleProducts) {
            if (i == index) {
                rv = value;
                break;
            }
            i++;
        }
        return rv;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int gridViewWidth = 0;
        // Each column gets the parent width divided by columns, falling back to the recycled row's
        // width when there is no parent.
        if (parent != null)
            gridViewWidth = parent.getWidth() / columns;
        else if (convertView != null) {
            gridViewWidth = convertView.getWidth() / columns;
        }
        int horizontalMargin = (int) context.getResources().getDimension(R.dimen.library_horizontal_margin);
        int dividerWidth = horizontalMargin / columns;

        // Example: a 1080-pixel parent, 3 columns and a 30-pixel margin give 360 minus (30 + 10) =
        // 320 per item. With the margins set below (30 and 15, 15 and 15, 15 and 30), the row adds
        // up to 1080 again.
        gridViewWidth = gridViewWidth - (horizontalMargin + dividerWidth);

        LinearLayout rowView = (LinearLayout) convertView;
        if (rowView == null) {
            rowView = new LinearLayout(context);
            rowView.setOrientation(LinearLayout.HORIZONTAL);
        }

        for (int i = 0; i < columns; i++) {
            // Row-major index: with 3 columns, slot 1 of row 2 is product 7.
            int itemIndex = (columns * position) + i;

            View view = rowView.getChildAt(i);
            boolean addView = view == null;
            View itemView;

            if (itemIndex < visibleProducts.size()) {
                final ProductInfo productInfo = getProductAt(itemIndex);

                ProductItemView rowView2 = null;

                // A child of another type, such as a blank placeholder, is replaced by a freshly
                // inflated item view.
                if (view != null && view instanceof ProductItemView) {
                    rowView2 = (ProductItemView) view;
                    itemView = rowView2;
                } else {
                    rowView2 = (ProductItemView) LayoutInflater.from(this.context).inflate(R.layout.issue_list_item, null);
                    itemView = rowView2;
                }

                ImageView thumb = (ImageView) ViewCache.findCachedView(itemView, R.id.product_thumbnail);
                TextView view_title = (TextView) ViewCache.findCachedView(itemView, R.id.product_title);
                TextView view_description = (TextView) ViewCache.findCachedView(itemView, R.id.product_description);
                ViewCache.findCachedView(itemView, R.id.download_textview);
                View issue_badge = ViewCache.findCachedView(itemView, R.id.badge_frame);
                Button purchaseButton = (Button) ViewCache.findCachedView(itemView, R.id.purchase_button);
                Button downloadButton = (Button) ViewCache.findCachedView(itemView, R.id.download_button);
                Button cancelButton = (Button) ViewCache.findCachedView(itemView, R.id.download_cancel_button);
                Button readButton = (Button) ViewCache.findCachedView(itemView, R.id.read_button);
                FavoriteStarView favoriteStarView = (FavoriteStarView) ViewCache.findCachedView(itemView, R.id.favorite_button);
                ProgressBar downloadProgress = (ProgressBar) ViewCache.findCachedView(itemView, R.id.download_progress);

                rowView2.setProduct(productInfo);
                
                // Download state 2 fills the progress bar from getProgress: the first value sets
                // the progress and the second the maximum.
                if (productInfo.downloadState == 2)
                {
                    Pair<Long, Long> currentProgress = productInfo.getProgress();
                    
                    downloadProgress.setMax(currentProgress.second.intValue());
                    downloadProgress.setProgress(currentProgress.first.intValue());
                }
                
                rowView2.refresh();

                productInfo.addListener(rowView2);

                if (issue_badge != null) {
                    // A missing preference counts as false, so the badge is hidden unless true was
                    // stored under the issue id.
                    issue_badge.setVisibility(badgePrefs.getBoolean(String.valueOf(productInfo.issueId), false) ? View.VISIBLE : View.GONE);
                }

                if (favoriteStarView != null) {
                    if (productInfo.productType == 1) {
                        favoriteStarView.setVisibility(View.GONE);
                    } else {
                        // Clearing the listener first keeps setChecked from firing the previous
                        // product's listener when a view is reused.
                        favoriteStarView.setOnCheckedChangeListener(null);
                        favoriteStarView.setChecked(productInfo.selected);
                        // The context must be a ReaderActivity here, or the cast throws.
                        favoriteStarView.setOnCheckedChangeListener(new IssueCheckedListener(productInfo, issue_badge, (ReaderActivity) context));
                    }
                }

                // New listeners are made on every bind, so each button acts on the product now
                // shown and not the one a reused view held before.
                downloadButton.setOnClickListener(new DownloadClickListener(productInfo, issue_badge));
                cancelButton.setOnClickListener(new CancelClickListener(productInfo, issue_badge));
                purchaseButton.setOnClickListener(new PurchaseProductClickListener(productInfo, issue_badge));
                readButton.setOnClickListener(new ProductActionClickListener(productInfo, issue_badge));

                ImageLoader.getInstance().displayImage(productInfo.imageUrl, thumb, displayOptions);

                float padding_pixel = context.getResources().getDimension(R.dimen.grid_item_padding);

                float orientationFactor = 1.0f;
                // Cover height is the item width minus padding on both sides, times 1.33; with 320
                // and 8 pixels of padding that is 304 wide and (int) 404.32 = 404 high.
                float product_width = (gridViewWidth * orientationFactor) - (2.0f * padding_pixel);
                int product_height = (int) (product_width * 1.33f);
                ViewGroup.LayoutParams params = thumb.getLayoutParams();
                params.height = product_height;
                thumb.setLayoutParams(params);
                thumb.setOnClickListener(new IssuePreviewClickListener(productInfo, issue_badge));
                view_title.setText(productInfo.title);

                if (view_description != null) {
                    view_description.setText(productInfo.description);
                }

                // A newly inflated view takes the old child's slot i, so the row keeps its column
                // order.
                if (itemView != view) {
                    if (view != null) {
                        rowView.removeView(view);
                    }
                    addView = true;
                }

                itemView.setVisibility(View.VISIBLE);

            } else {
                // Slots past the last product hold an invisible view that still takes its width,
                // keeping the last row aligned with full rows; any existing child, even an item
                // view, is reused for this.
                if (view == null) {
                    view = new View(context);
                }

                view.setVisibility(View.INVISIBLE);
                itemView = view;
            }

            if (addView) {
                rowView.addView(itemView, i);
            }

            // Every child has been added to the row by now, so LinearLayout has given it
            // LinearLayout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemView.getLayoutParams();
            params.width = gridViewWidth;

            if (i == 0) {
                // Outer edges get the full margin and inner edges half of it, so two neighbors
                // leave one full margin between them.
                params.setMargins(horizontalMargin, 0, horizontalMargin / 2, 0);
            } else if (i == (columns - 1)) {
                params.setMargins(horizontalMargin / 2, 0, horizontalMargin, 0);
            } else {
                params.setMargins(horizontalMargin / 2, 0, horizontalMargin / 2, 0);
            }

            itemView.setLayoutParams(params);
        }
        return rowView;
    }

    /**
     * Gives ProductPreviewAdapter the same comparator, so its pages follow the grid's order.
     */
    public static Comparator<ProductInfo> getSortOrder() {
        return sortOrder;
    }
}
