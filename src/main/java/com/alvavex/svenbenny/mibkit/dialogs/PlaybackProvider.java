/*
 * Hands out audio players by asking the owning VerticalFragment for one on each call.
 */
package com.alvavex.svenbenny.mibkit.dialogs;

import com.alvavex.svenbenny.mibkit.utils.AudioPlayerProvider;
import com.alvavex.svenbenny.mibkit.utils.BasicMediaPlayer;

/**
 * Provider providing individual instances of Audio players
 */
final class PlaybackProvider implements AudioPlayerProvider {
    final VerticalFragment owner;

    PlaybackProvider(VerticalFragment owner) {
        this.owner = owner;
    }

    @Override
    public final BasicMediaPlayer getAudioPlayer() {
        // Each call is passed on to newPlayback; no player is kept here.
        return owner.newPlayback();
    }
}
