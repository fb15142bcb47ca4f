package com.alvavex.svenbenny.mibkit.utils;

/**
 * Provides the player used for vertical audio playback.
 */
public interface AudioPlayerProvider {
    /**
     * Returns the audio player.
     */
    BasicMediaPlayer getAudioPlayer();
}
