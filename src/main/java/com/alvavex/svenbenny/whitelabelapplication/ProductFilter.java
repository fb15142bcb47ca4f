/*
 * Filters the ProductCollection by a free-text query and rebuilds its visible set. Matching runs
 * on the filter's worker thread over the collection's locked copy. The results are then published,
 * visibleProducts is cleared and refilled, and observers are notified. The last query is kept so
 * that commit can run it again.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.text.TextUtils;
import android.widget.Filter;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ProductFilter extends Filter {

    final ProductCollection owner;

    /**
     * Keeps the last query so ProductCollection.commit can run it again.
     */
    CharSequence query;

    ProductFilter(ProductCollection owner) {
        this.owner = owner;
    }



    @Override
    protected final FilterResults performFiltering(CharSequence query) {
        final FilterResults results = new FilterResults();
        this.query = query;

        if (!TextUtils.isEmpty(query)) {
            // The query is quoted, so it is matched as literal text and case-insensitively: "vog"
            // matches a title "Vogue", while "a.b" matches only the text "a.b".
            Pattern pattern = Pattern.compile("(?i:.*" + Pattern.quote(query.toString()) + ".*)");

            // Because this is a TreeSet using ORDER, products with the same type and issue id
            // count as one.
            Set<ProductInfo> filtered = new TreeSet<ProductInfo>(ProductCollection.ORDER);
            Matcher matcher;

            // Walks the collection's copy of the products, taken under its lock, while filtering
            // runs on a worker thread.
            for (ProductInfo product : owner) {
                matcher = pattern.matcher(product.title + '\n' + product.description);
                if (matcher.find()) {
                    filtered.add(product);
                }
            }

            results.values = filtered;
            results.count = filtered.size();
        }

        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        owner.visibleProducts.clear();

        if (TextUtils.isEmpty(constraint)) {
            // An empty query shows every product; the lock guards against the collection's writers
            // adding products during the copy.
            synchronized (owner.lock) {
                owner.visibleProducts.addAll(owner.products);
            }
        } else if (results.count != -1 && results.values != null) {
            owner.visibleProducts.addAll((Collection<ProductInfo>) results.values);
        }

        owner.observable.notifyChanged();
    }
}
