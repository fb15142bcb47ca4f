/*
 * Handles messages the favorites service sends to FavoritesFragment's reply messenger. Message
 * what 4 tells the fragment's loader its content changed so it reloads, and every other message
 * goes to the default Handler.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.os.Handler;
import android.os.Message;

final class FavoritesHandler extends Handler {
    final FavoritesFragment fragment;

    FavoritesHandler(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4:
                // Reload from the cursor
                fragment.cursorLoader.onContentChanged();
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
