package com.alvavex.svenbenny.whitelabelapplication.adapters;

/**
 * Observer held by {@link ProductGridAdapter}.
 */
public interface DataObserver {
}
