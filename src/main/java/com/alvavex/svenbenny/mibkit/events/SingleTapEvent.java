package com.alvavex.svenbenny.mibkit.events;

/**
 * Posted when the reader content is tapped once.
 */
public class SingleTapEvent {
}
