package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alvavex.svenbenny.mibkit.IdResources;

/**
 * A drawer at the bottom edge made of a handle (id scrubberHandle) above a content view (id
 * scrubberContent). It starts closed, below its own bottom edge; show() slides it up into view
 * and hide() slides it down again.
 */
public class HandleDrawer extends LinearLayout {

    /**
     * Both slides use this one duration, so opening and closing move at the same speed.
     */
    private static final long SLIDE_DURATION = 250L; // ms

    /**
     * True while the drawer is shown.
     */
    public boolean drawerOpen;

    private View handle;
    private View content;

    public HandleDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public HandleDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handle = findViewById(IdResources.scrubberHandle);
        content = findViewById(IdResources.scrubberContent);
    }

    public View getHandle() {
        return handle;
    }

    public View getContent() {
        return content;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A closed drawer stays out of view at its new height.
        if (!drawerOpen) {
            // Cancelled first, or a slide still running would overwrite the offset set next.
            animate().cancel();
            setTranslationY(h);
        }
    }

    /**
     * Opens the drawer.
     */
    public void show() {
        // Set before the slide starts, so that a size change during the slide-up does not push the
        // drawer back out of view.
        drawerOpen = true;
        animate().translationY(0).setDuration(SLIDE_DURATION);
    }

    /**
     * Closes the drawer.
     */
    public void hide() {
        drawerOpen = false;
        // Moves down by the drawer's full height: a 300 px drawer ends 300 px down, just out of
        // view. At height 0, before layout, it moves nowhere and onSizeChanged sets the offset
        // later.
        animate().translationY(getHeight()).setDuration(SLIDE_DURATION);
    }
}
