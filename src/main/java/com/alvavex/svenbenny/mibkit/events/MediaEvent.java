package com.alvavex.svenbenny.mibkit.events;

/**
 * Applies an action (play, pause, stop, ...) to the media with the given id.
 */
public class MediaEvent {
    public String mMediaId;
    /**
     * The action applies only to the media named by mMediaId.
     */
    public String mAction;
}
