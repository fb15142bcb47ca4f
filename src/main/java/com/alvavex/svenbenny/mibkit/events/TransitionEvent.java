/*
 * Carries a position and an image spec, defaulting to position -1 and no spec.
 */
package com.alvavex.svenbenny.mibkit.events;

import com.alvavex.svenbenny.mibkit.model.ImageSpec;

public class TransitionEvent {
    public int mPosition = -1;
    public ImageSpec mTransition = null;
}
