package com.alvavex.svenbenny.mibkit.dialogs;

import android.support.v4.view.bi;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;

/**
 * Pager listener that reacts on slide changes.
 */
final class SlidePageChangeListener extends bi {
    /**
     * Back-reference used to read the owner's deck state and call its slide helpers.
     */
    final VerticalFragment owner;

    SlidePageChangeListener(VerticalFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void a(final int position) {
        // Slide changes are ignored unless the owning vertical is selected and has a deck.
        if (owner.selected && owner.vertical.getDeck() != null) {
            Logger.log(VerticalFragment.TAG, "Slide is now: " + position);

            Slide slide = ((DeckViewPager)owner.R
                    .findViewById(IdResources.deckViewPager)).getCurrentSlide();
            for (Slide s : owner.vertical.getDeck().slides) {
                // Every slide except the one matching currentSlideId is passed to one helper, and
                // the new current slide to the other.
                if (!s.id.equals(owner.currentSlideId)) {
                    VerticalFragment.access$1600(owner, s);
                }
            }
            VerticalFragment.access$1900(owner, slide);
        }
    }
}
