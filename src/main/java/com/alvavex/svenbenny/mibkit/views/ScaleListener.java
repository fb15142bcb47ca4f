/*
 * Drives pinch zoom on an OverlayView. The start of a scale gesture puts the owner into ZOOM
 * state, and each scale step rescales around the pinch focus point. On release the state returns
 * to IDLE, and a scale outside the min/max range is animated back to the nearest bound.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.view.ScaleGestureDetector;

final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
  private ScaleListener(OverlayView owner) {
    this.owner = owner;
  }

  ScaleListener(OverlayView owner, byte unused) {
    this(owner);
  }

  final OverlayView owner;

  @Override
  public final boolean onScaleBegin(ScaleGestureDetector detector)
  {
    owner.setState(TouchState.ZOOM);
    return true;
  }
  
  @Override
  public final boolean onScale(ScaleGestureDetector detector)
  {
    owner.adjustScaleAtFocusPoint(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);
    return true;
  }

  @Override
  public final void onScaleEnd(ScaleGestureDetector detector)
  {
    super.onScaleEnd(detector);
    owner.setState(TouchState.IDLE);
    float targetScale = owner.currentScale;
    boolean needToSnap = false;
    // For example, with maxScale 3 and a pinch that ended at 3.4, the target becomes 3 and a snap
    // animation runs, while a scale already inside the range starts no animation.
    if(owner.currentScale > owner.maxScale) {
      targetScale = owner.maxScale;
      needToSnap = true;
    }
    else if(owner.currentScale < owner.minScale) {
      targetScale = owner.minScale;
      needToSnap = true;
    }
    
    if (needToSnap) {
      // animate back into the allowed scale range, centred in the view
      ZoomAnimation zoom = new ZoomAnimation(owner, targetScale, owner.viewWidth / 2, owner.viewHeight / 2, true);
      
      owner.runAnimation(zoom);
    }

  }
}
