package com.alvavex.svenbenny.applib.events;

/**
 * Asks the reader to attach the current page to its share intent again.
 */
public class UpdateShareEvent {
}
