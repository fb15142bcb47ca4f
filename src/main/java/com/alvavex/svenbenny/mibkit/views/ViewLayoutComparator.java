/*
 * Orders views with VerticalLayoutParams: non-decor views first, decor views after, each group by
 * ascending childIndex. For example, a decor view with childIndex 0 sorts after a non-decor view
 * with childIndex 5.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.view.View;

import java.util.Comparator;

final class ViewLayoutComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        View lhs = (View) o1;
        View rhs = (View) o2;
        VerticalLayoutParams llp = (VerticalLayoutParams) lhs.getLayoutParams();
        VerticalLayoutParams rlp = (VerticalLayoutParams) rhs.getLayoutParams();
        return llp.isDecor != rlp.isDecor ? (llp.isDecor ? 1 : -1) : llp.childIndex - rlp.childIndex;
    }
}
