/*
 * Turns a click on a scrubber item into a JumpEvent carrying the clicked position and posts it on
 * the default EventBus, where any registered subscriber can act on it.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.view.View;
import android.widget.AdapterView;

import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import de.greenrobot.event.EventBus;

final class ItemClickListener implements AdapterView.OnItemClickListener {

    final ScrubberDrawer drawer;

    ItemClickListener(ScrubberDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int mVerticalPosition, long id) {
        Logger.log("ScrubberDrawer", "I'm clicked! " + mVerticalPosition);

        JumpEvent event = new JumpEvent();
        // The position is the adapter index of the clicked item.
        event.mVerticalPosition = mVerticalPosition;
        EventBus.getDefault().post(event);
    }
}
