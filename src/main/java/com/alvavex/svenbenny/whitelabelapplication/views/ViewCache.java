package com.alvavex.svenbenny.whitelabelapplication.views;

import android.util.SparseArray;
import android.view.View;

/**
 * The cache replaces the root view's tag, so a root that uses setTag for anything else will break
 * the cast below.
 */
public final class ViewCache {

    // Finds a child view by id, caching the result in a SparseArray kept as the root view's tag.
    public static <T extends View> T findCachedView(final View root, final int resId) {
        SparseArray<View> cached = (SparseArray<View>) root.getTag();
        if (cached == null) {
            cached = new SparseArray<>();
            root.setTag(cached);
        }
        View subView = cached.get(resId);
        // A missing view is stored as null and looked up again on every call.
        if (subView == null) {
            subView = root.findViewById(resId);
            cached.put(resId, subView);
        }
        return (T) subView;
    }

}
