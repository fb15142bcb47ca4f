package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;

/**
 * A DecompressEvent of the import wizard's unpacking.
 */
public class ImportWizardDecompressEvent extends DecompressEvent {
    /**
     * Adds no fields or behaviour; the subclass type alone tells it apart.
     */
    public ImportWizardDecompressEvent() {
    }
}
