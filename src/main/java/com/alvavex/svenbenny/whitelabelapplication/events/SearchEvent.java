package com.alvavex.svenbenny.whitelabelapplication.events;

/**
 * Posted when the issues search opens (true) or closes (false); the issue tabs swap their empty
 * text and header with it.
 */
public class SearchEvent {
    /**
     * Final, so a subscriber cannot change the value for later subscribers.
     */
    public final boolean searchIsOpen;

    public SearchEvent(boolean searchIsOpen) {
        this.searchIsOpen = searchIsOpen;
    }
}
