package com.alvavex.svenbenny.whitelabelapplication.events;

import com.alvavex.svenbenny.mibkit.events.CompressEvent;

/**
 * A CompressEvent of the export wizard's packing, so that only the wizard picks it up.
 */
public class ExportWizardCompressEvent extends CompressEvent {
    /**
     * Adds no fields or behaviour; the subclass type alone tells it apart.
     */
    public ExportWizardCompressEvent() {
    }
}
