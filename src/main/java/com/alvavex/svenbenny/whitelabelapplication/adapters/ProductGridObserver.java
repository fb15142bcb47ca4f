/*
 * Implements the empty DataObserver interface and holds the ProductGridAdapter that creates it.
 */
package com.alvavex.svenbenny.whitelabelapplication.adapters;

final class ProductGridObserver implements DataObserver {
	
    final ProductGridAdapter adapter;

    ProductGridObserver(final ProductGridAdapter productGridAdapter) {
    	
    	adapter = productGridAdapter;
    }
}
