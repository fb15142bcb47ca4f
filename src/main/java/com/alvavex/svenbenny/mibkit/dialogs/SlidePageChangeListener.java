/*
 * On each page change in the deck pager, pauses the media of the slide whose id matches the
 * owner's currentSlideId, then starts the media of the pager's current slide.
 */
package com.alvavex.svenbenny.mibkit.dialogs;

import android.support.v4.view.ViewPager;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;

/**
 * Pager listener that reacts on slide changes.
 */
final class SlidePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final VerticalFragment owner;

    SlidePageChangeListener(VerticalFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageSelected(final int position) {
        // Nothing happens unless the owner is selected and its vertical has a deck.
        if (owner.selected && owner.vertical.getDeck() != null) {
            Logger.log(VerticalFragment.TAG, "Slide is now: " + position);

            // The slide comes from the pager's getCurrentSlide, not from the position argument,
            // which is only logged.
            Slide slide = ((DeckViewPager)owner.getView()
                    .findViewById(IdResources.deckViewPager)).getCurrentSlide();
            for (Slide s : owner.vertical.getDeck().slides) {
                // The slide that was playing (currentSlideId) is paused, then the new current
                // slide is played.
                if (s.id.equals(owner.currentSlideId)) {
                    owner.pauseSlideMedia(s);
                }
            }
            // This runs even when no slide matched currentSlideId.
            owner.playSlideMedia(slide);
        }
    }
}
