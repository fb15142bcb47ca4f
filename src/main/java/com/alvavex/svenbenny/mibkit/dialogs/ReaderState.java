package com.alvavex.svenbenny.mibkit.dialogs;

/**
 * Holds whether the reader is loaded.
 */

final class ReaderState {
    final VerticalFragment owner;
    public boolean loaded;

    ReaderState(VerticalFragment owner) {
        this.owner = owner;
        // A state starts out not loaded.
        loaded = false;
    }

}
