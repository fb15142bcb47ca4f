/*
 * Adapter observer that sends both change and invalidation notifications to the owning
 * VerticalViewPager's dataSetChanged, so the pager treats both the same way.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.database.DataSetObserver;

/**
 * Notifies the VerticalViewPager when the adapter data changes
 */
final class PagerDataSetObserver extends DataSetObserver {
    final VerticalViewPager pager;


    private PagerDataSetObserver(VerticalViewPager pager) {
        super();
        this.pager = pager;
    }

    PagerDataSetObserver(VerticalViewPager pager, byte unused) {
        this(pager);
    }

    @Override
    public final void onChanged() {
        this.pager.dataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        this.pager.dataSetChanged();
    }
}
