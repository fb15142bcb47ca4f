package com.alvavex.svenbenny.mibkit.events;

/**
 * Posted when the reader content is long pressed.
 */
public class LongPressEvent {
}
