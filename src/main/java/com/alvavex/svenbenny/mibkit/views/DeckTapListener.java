/*
 * Forwards confirmed single taps on a VerticalView to its deck pager child, but only while that
 * pager exists, is visible and the owner has set its intercepted flag.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.utils.Logger;

//delegating taps for deckviewpager
final class DeckTapListener
  extends GestureDetector.SimpleOnGestureListener
{
  private DeckTapListener(VerticalView owner) {
    this.owner = owner;
  }

  DeckTapListener(VerticalView owner, byte unused) {
    this(owner);
  }

  final VerticalView owner;
  
  @Override
  public final boolean onSingleTapConfirmed(MotionEvent event)
  {
    Logger.debug(VerticalView.tag, "SingleTap detected!");
    DeckViewPager dvp = owner.findViewById(IdResources.deckViewPager);
    
    if(dvp != null && dvp.getVisibility() == View.VISIBLE && owner.intercepted) {
      dvp.handleClickEvent(event);
    }
    
    // Returns true even when nothing was forwarded, so the tap counts as consumed either way.
    return true;
  }
}
