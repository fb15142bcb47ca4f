package com.alvavex.svenbenny.mibkit.events;

/**
 * Opens, closes or toggles the popup block with the given id.
 */
public class PopupEvent {
    public String mPopup;
    /**
     * mAction is open, close or toggle.
     */
    public String mAction;
}
