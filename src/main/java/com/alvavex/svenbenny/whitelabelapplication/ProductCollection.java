package com.alvavex.svenbenny.whitelabelapplication;

import android.database.DataSetObservable;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Collection representing products available for the user.
 *
 * <p>Manages the collection of products, sorts it and provides an easy to use public interface.</p>
 *
 * <p>Supports {@link Filterable#getFilter()} for searches in the product details.</p>
 */
public final class ProductCollection implements Filterable, Iterable<ProductInfo> {

    /**
     * Defines the compare order of the products.
     */
    static final Comparator<ProductInfo> ORDER = new Comparator<ProductInfo>() {
        @Override
        public final int compare(ProductInfo lhs, ProductInfo rhs) {
            if (lhs.productType != rhs.productType) {
                // Type 1 sorts before every other type. Two different types that are both not 1
                // each report the other as greater, so this order stays consistent only when one
                // of the two types is 1.
                return (lhs.productType == 1 ? -1 : 1);
            } else if (lhs.issueId >= rhs.issueId) {
                // Define second order rule:
                // Products of the same type are ordered by ascending issue id.
                return (lhs.issueId == rhs.issueId ? 0 : 1);
            }

            return -1;
        }
    };

    /**
     * Guards writes to products, the iterator's copy and the copy made when the filter is
     * cleared; the find methods read without it.
     */
    final Object lock = new Object();

    /**
     * Set of available products for the user.
     */
    public Set<ProductInfo> products;

    /**
     * Subset of displayable products for the user.
     */
    public Set<ProductInfo> visibleProducts;

    private ProductFilter filter;

    public final DataSetObservable observable;

    /**
     * Default constructor of this collection.
     *
     * Sets the compare order rules and initializes the data sets.
     *
     * @see #ORDER
     */
    public ProductCollection() {
        observable = new DataSetObservable();
        // Membership follows ORDER and ignores equals, so removal and replacement match on type
        // and issue id alone.
        products = new TreeSet<ProductInfo>(ORDER);
        visibleProducts = new TreeSet<ProductInfo>(ORDER);
        filter = new ProductFilter(this);
    }

    /**
     * Adds the passed list of products to the products.
     *
     * @param productInfos A list of products to be added to the products.
     * @return true, if the products have been added, else false.
     * @see Set#addAll(Collection)
     */
    public final boolean addAllProducts(Collection<? extends ProductInfo> productInfos) {
        synchronized (lock) {
            return products.addAll(productInfos);
        }
    }

    /**
     * Removes the passed product from the product list.
     *
     * @param product the product which is to be removed.
     * @return true, if the product has been removed successfully, else false.
     */
    public final boolean removeProduct(ProductInfo product) {
        synchronized (lock) {
            return products.remove(product);
        }
    }

    /**
     * Adds the given product. If an equal product already exists, it is removed and the given
     * product is added in its place.
     *
     * @param product product which is to be added or replaced.
     * @return true if the product has been added or replaced successfully, else false.
     */
    public final boolean toggleProduct(ProductInfo product) {
        synchronized (lock) {
            if (!products.add(product)) {
                // For example, a new object with the same type and issue id as a stored one is
                // rejected by add, so the stored object is removed and the new one inserted.
                return products.remove(product) && products.add(product);
            }

            return true;
        }
    }

    /**
     * Refreshes the search filter, causing the data set to be re-filtered.
     */
    public final void commit() {
        // Re-runs the last query; a null or empty query restores every product to visibleProducts.
        filter.filter(filter.query);
    }

    /**
     * Runs on the main thread after each library load: requests the issues and subscriptions of
     * the new library on IssueManager's executor, which then fill this collection.
     */
    public final void onDoneParsingLibrary() {
        IssueManager manager = IssueManager.getInstance();
        manager.executor.execute(new RequestDataTask(manager));
    }

    /**
     * {@inheritDoc}
     *
     * The filter traverses through the collection on the basis of existing and matching product
     * attributes.
     *
     * @see ProductFilter
     */
    @Override
    public final Filter getFilter() {
        return filter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Iterator<ProductInfo> iterator() {
        // A copy taken under the lock: the price details are walked on a thread of their own while
        // the executor may still be adding products.
        synchronized (lock) {
            return new ArrayList<ProductInfo>(products).iterator();
        }
    }

    /**
     * Returns a product for the given Directory path, if it exists in this collection.
     *
     * @param productKey of the product to be returned.
     * @return product for the given product key, or null if it does not exist in this collection.
     */
    public final ProductInfo findByKey(String productKey) {
        for (ProductInfo info : products) {
            // Calling equals on productKey throws a NullPointerException when productKey is null;
            // products with a null directoryPath never match.
            if (productKey.equals(info.directoryPath)) {
                return info;
            }
        }

        return null;
    }

    public final ProductInfo findByIdAndType(long id, int productType) {
        for (ProductInfo p : products) {
            if (p.issueId == id && p.productType == productType) {
                return p;
            }
        }

        return null;
    }
}
