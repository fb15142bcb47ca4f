package com.alvavex.svenbenny.applib.ui;

/**
 * Listener for fullscreen-related events.
 */
public interface FullscreenListener {}
