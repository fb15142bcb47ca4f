package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The scrubber's strip of page thumbnails (id scrubber in layout scrubber_view).
 */
@SuppressWarnings("deprecation")
public class ScrubberView extends Gallery {

    /**
     * This constructor, with attributes, is the one used when the view is inflated from a layout.
     */
    public ScrubberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
