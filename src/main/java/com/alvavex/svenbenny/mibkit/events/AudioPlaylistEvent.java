package com.alvavex.svenbenny.mibkit.events;

import android.net.Uri;

/**
 * Drives the audio playlist: the action is "add", "remove", "play", "pause" or "stop"
 * (null toggles); a null uri means the current item.
 */
public class AudioPlaylistEvent {
    public Uri mUri;
    public String mAction;
    public boolean mLoop;
}
