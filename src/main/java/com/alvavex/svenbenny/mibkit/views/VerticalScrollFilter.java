package com.alvavex.svenbenny.mibkit.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

// Accepts a scroll only when its vertical part outweighs the horizontal one
final class VerticalScrollFilter
  extends GestureDetector.SimpleOnGestureListener
{
  private VerticalScrollFilter(TowerScrollView owner) {
    this.owner = owner;
  }

  VerticalScrollFilter(TowerScrollView owner, byte unused) {
    this(owner);
  }
  
  final TowerScrollView owner;
    
  @Override
  public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    // The distances are deltas since the previous scroll event; an exact diagonal tie counts as
    // horizontal and is rejected.
    return Math.abs(distanceX) < Math.abs(distanceY);
  }
}
