/*
 * A HandleDrawer whose handle is a TextView and whose content holds a ScrubberView, a title label,
 * a SeekBar and a colored indicator. onFinishInflate wires the package's listener classes so
 * selections, clicks, seek-bar drags and touches report back here or to the event bus. setMIBIssue
 * supplies the adapter and the issue whose vertical titles the selection listener reads. As a
 * pager listener it reacts only to page selection, selecting the matching scrubber item 500 ms
 * later.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.ColorResources;
import com.alvavex.svenbenny.mibkit.DrawableResources;
import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.adapters.ScrubberAdapter;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;

public class ScrubberDrawer extends com.alvavex.svenbenny.mibkit.views.HandleDrawer implements ViewPager.OnPageChangeListener {

    TextView handle;

    MIBIssue issue;

    public ScrubberDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrubberDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Handle and content come from HandleDrawer; the content layout must hold the scrubber,
        // label, seek bar and indicator ids, or these casts and listener calls fail.
        handle = (TextView) getHandle();
        View content = getContent();

        final TextView currentVerticalTitle = (TextView) content.findViewById(IdResources.scrubberVerticalName);
        final ScrubberView mScrubber = (ScrubberView) content.findViewById(IdResources.scrubber);

        mScrubber.setOnTouchListener(new HandleTouchListener(this));

        final SeekBar seekBar = (SeekBar) content.findViewById(IdResources.scrubberSeekBar);

        mScrubber.setOnItemSelectedListener(new ItemSelectedListener(this, mScrubber, currentVerticalTitle, seekBar));
        mScrubber.setOnItemClickListener(new ItemClickListener(this));

        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, mScrubber));

        // The handle starts hidden, with transparent text and background.
        setHandleHighlight(false);

        // set indicator color programmatically
        content.findViewById(IdResources.scrubber_indicator).setBackgroundColor(getResources().getColor(ColorResources.scrubber_indicator_color));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void setHandleHighlight(boolean highlight) {
        // Highlighting shows white text on the handle background drawable; clearing makes text and
        // background transparent, so the handle cannot be seen.
        if ( highlight ) {
            handle.setTextColor(Color.WHITE);

            // setBackground exists only from API 16; older devices use setBackgroundDrawable.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                handle.setBackground(getResources().getDrawable(DrawableResources.scrubber_handle_background));
            } else {
                handle.setBackgroundDrawable(getResources().getDrawable(DrawableResources.scrubber_handle_background));
            }
        } else {
            handle.setTextColor(Color.TRANSPARENT);
            handle.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        // do nothing
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    @Override
    public final void onPageSelected(int position) {
        // getHandler is null while the view is detached, and the selection is then dropped.
        if ( getHandler() != null ) {
            getHandler().postDelayed(new SelectItemRunnable(this, position), 500);
        }
    }

    public void setMIBIssue(MIBIssue issue) {
        this.issue = issue;

        ScrubberAdapter adapter = new ScrubberAdapter(getContext().getResources(), this.issue);

        final ScrubberView mScrubber = (ScrubberView) getContent().findViewById(IdResources.scrubber);
        final SeekBar mSeekBar = (SeekBar) getContent().findViewById(IdResources.scrubberSeekBar);

        mScrubber.setAdapter(adapter);
        // Seek-bar progress runs from 0 to count − 1, matching adapter positions one to one.
        mSeekBar.setMax(adapter.getCount() - 1);
    }
}
