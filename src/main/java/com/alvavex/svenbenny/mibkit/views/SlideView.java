package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One slide of a deck (root of layout slide): the frame that the slide's block views are added to.
 */
public class SlideView extends FrameLayout {

    /**
     * This constructor, with attributes, is the one used when the view is inflated from the slide
     * layout.
     */
    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
