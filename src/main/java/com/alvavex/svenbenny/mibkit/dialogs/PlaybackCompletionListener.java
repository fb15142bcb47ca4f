/*
 * Bound to one BasicMediaPlayer; when playback completes, it removes that player from the owner's
 * playbacks collection.
 */
package com.alvavex.svenbenny.mibkit.dialogs;

import android.media.MediaPlayer;

import com.alvavex.svenbenny.mibkit.utils.BasicMediaPlayer;

/**
 * Removes a finished audio player from the running playbacks.
 */
final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final VerticalFragment owner;
    final BasicMediaPlayer item;

    PlaybackCompletionListener(VerticalFragment owner, BasicMediaPlayer item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onCompletion(final MediaPlayer mp) {
        // The player passed in at construction is removed, not the MediaPlayer argument mp.
        owner.playbacks.remove(item);
    }
}
