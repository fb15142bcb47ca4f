package com.alvavex.svenbenny.mibkit.dialogs;

import android.view.View;

import com.alvavex.svenbenny.mibkit.IdResources;

/**
 * Listener getting click on bookmark icon
 */
final class BookmarkClickListener implements View.OnClickListener {
    final VerticalFragment owner;

    BookmarkClickListener(VerticalFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {
        float previousAlpha = v.getAlpha();
        // Alpha is the bookmark state. A visible icon means bookmarked, so a click toggles between
        // 0 and 1.
        v.setAlpha(previousAlpha > 0 ? 0F : 1F);
        if (VerticalFragment.issue != null) {
            if (previousAlpha > 0) {
                VerticalFragment.issue.onVerticalSelected(owner.mibPath, owner.vertical.title);
            } else {
                onLoadBookmark();
            }
        }
    }

    /**
     * Adds a bookmark for the shown vertical and shows the bookmark icon.
     */
    private void onLoadBookmark() {
        final View view = owner.getView();
        // Returns when the provider or the root view is missing.
        if (VerticalFragment.issue == null || view == null) {
            return;
        }
        VerticalFragment.issue.onPageOpened(owner.mibPath, owner.vertical.title,
                owner.verticalName, owner.position, 2, true);
        // The icon is looked up in the fragment's root view, not the clicked view.
        final View bookmarkIcon = view.findViewById(IdResources.bookmarkIcon);
        bookmarkIcon.setAlpha(1F);
    }
}
