/*
 * Filters ProductGridAdapter's products by a numeric mode. filterProducts records the mode and,
 * while holding the adapter's lock, copies the matching products into a new TreeSet in the
 * adapter's sort order. The one-argument a turns the Integer mode into those results. The
 * two-argument a then replaces the adapter's visibleProducts with them and notifies the adapter.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

import android.widget.Filter;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

import java.util.TreeSet;

public final class ProductFilter extends d.a.a.a_2 {

    private int filterMode;
    final ProductGridAdapter adapter;

    public ProductFilter(final ProductGridAdapter productGridAdapter) {
        adapter = productGridAdapter;
    }
    
    /**
     * Static accessor for the mode stored by the last filterProducts run.
     */
    public static int getFilterMode(final ProductFilter filter) {
        return filter.filterMode;
    }

    /**
     * Filters the adapter's products with the given mode (0 all, 1 complete, 2 not complete,
     * 3 downloaded, 4 the issues grid); the result is published on the main thread.
     */
    public final void setFilterMode(int mode) {
        filter(Integer.valueOf(mode));
    }
    
    @Override
    protected final Filter.FilterResults a(Object obj) {
        return filterProducts((Integer) obj);
    }

    @Override
    protected final void a(Object obj, Filter.FilterResults results) {
        adapter.visibleProducts.clear();

        // A count of -1 shows every product; otherwise the computed set is shown. An empty source
        // list leaves count 0 with no values, so nothing is shown.
        if (results.count != -1) {
            if (results.values != null) {
                adapter.visibleProducts.addAll((TreeSet<ProductInfo>) results.values);
            }
        } else {
            adapter.visibleProducts.addAll(adapter.products);
        }
        adapter.notifyDataSetChanged();
    }

    private Filter.FilterResults filterProducts(Integer filterMode) {
        this.filterMode = filterMode;

        Filter.FilterResults results = new Filter.FilterResults();

        if (adapter.products.isEmpty()) {
            results.count = 0;
        } else {
            TreeSet<ProductInfo> visibleProducts = new TreeSet<ProductInfo>(ProductGridAdapter.sortOrder);

            // addProducts writes under the same lock, so products cannot change while it is being
            // copied.
            synchronized(adapter.lock) {
                for (ProductInfo entry : adapter.products) {
                    switch (filterMode) {
                        // Mode 0 and any unknown mode keep every product.
                        default:
                            // every product.
                            visibleProducts.add(entry);
                            break;
                        case 1:
                            if (entry.complete) {
                                visibleProducts.add(entry);
                            }
                            break;
                        case 2:
                            if (!entry.complete) {
                                visibleProducts.add(entry);
                            }
                            break;
                        case 3:
                            if (entry.downloadState == 3) {
                                visibleProducts.add(entry);
                            }
                            break;
                        case 4:
                            // Mode 4 keeps products flagged for the issues grid, except type 1
                            // products that are already complete.
                            if (entry.showInIssuesGrid) {
                                if (entry.productType == 1) {
                                    if (!entry.complete) {
                                        visibleProducts.add(entry);
                                    }
                                } else {
                                    visibleProducts.add(entry);
                                }
                            }
                    }
                }
            }
            // The set is already in display order, so the adapter needs no further sorting.
            results.count = visibleProducts.size();
            results.values = visibleProducts;
        }
        return results;
    }
}
