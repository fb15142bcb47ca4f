/*
 * Checks off the main thread whether the owner's vertical page is cached in the shared issue, then
 * shows or hides the owner's bookmark icon on the main thread.
 */
package com.alvavex.svenbenny.mibkit.dialogs;

import android.os.AsyncTask;

/**
 * Task that checks in a background thread whether the vertical is bookmarked.
 */
final class BookmarkCheckTask extends AsyncTask {
    final VerticalFragment owner;

    BookmarkCheckTask(VerticalFragment owner) {
        this.owner = owner;
    }

    @Override
    protected final Object doInBackground(final Object[] objects) {
        // A missing issue or vertical yields FALSE, so the icon is hidden.
        return VerticalFragment.issue != null && owner.vertical != null
                ? VerticalFragment.issue.isPageCached(owner.mibPath, owner.vertical.title)
                : Boolean.FALSE;
    }

    @Override
    protected final void onPostExecute(final Object value) {
        Boolean hasBookmark = (Boolean) value;
        if (owner.bookmarkIcon != null) {
            owner.bookmarkIcon.setAlpha(
                    hasBookmark ? 1F : 0F
            );
        }
    }
}
