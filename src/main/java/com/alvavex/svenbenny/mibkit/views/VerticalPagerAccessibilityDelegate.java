/*
 * Accessibility support for VerticalViewPager, reported to services under ViewPager's class name.
 * Events and node info mark the pager scrollable only when its adapter has more than one page.
 * Node info offers scroll-forward and scroll-backward actions according to canScroll(1) and
 * canScroll(-1). performAccessibilityAction carries those actions out by moving currentItem one
 * step after the same checks.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

final class VerticalPagerAccessibilityDelegate extends AccessibilityDelegateCompat {
    final VerticalViewPager pager;

    VerticalPagerAccessibilityDelegate(VerticalViewPager pager) {
        super();
        this.pager = pager;

    }

    @Override
    public final void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(ViewPager.class.getName());
        AccessibilityRecordCompat record = AccessibilityEventCompat.asRecord(event);
        record.setScrollable(this.hasMultiplePages());
        // Counts and indices are filled only for scroll events and only when an adapter exists,
        // since getCount needs one. From and to both equal currentItem; for example, item 3 of 10
        // gives from 3, to 3, count 10.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED && this.pager.adapter != null) {
            record.setItemCount(this.pager.adapter.getCount());
            record.setFromIndex(this.pager.currentItem);
            record.setToIndex(this.pager.currentItem);
        }

    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(ViewPager.class.getName());
        info.setScrollable(this.hasMultiplePages());
        if (this.pager.canScroll(1)) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
        }

        if (this.pager.canScroll(-1)) {
            info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
        }

    }

    @Override
    public final boolean performAccessibilityAction(View host, int action, Bundle args) {
        // The base delegate gets the first chance. Unhandled actions fall to the page-scroll
        // cases, which return false and leave the pager unmoved when canScroll says it is already
        // at that end.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        } else {
            switch (action) {
                case AccessibilityNodeInfo.ACTION_SCROLL_FORWARD:
                    if (this.pager.canScroll(1)) {
                        this.pager.setCurrentItem(this.pager.currentItem + 1);
                        return true;
                    }

                    return false;
                case AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD:
                    if (this.pager.canScroll(-1)) {
                        this.pager.setCurrentItem(this.pager.currentItem - 1);
                        return true;
                    }

                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Checks whether the pager has several pages
     *
     * @return true if there exist more than one page otherwise false
     */
    private boolean hasMultiplePages() {
        // A null adapter, or one with 0 or 1 pages, counts as not scrollable.
        return this.pager.adapter != null && this.pager.adapter.getCount() > 1;
    }
}
