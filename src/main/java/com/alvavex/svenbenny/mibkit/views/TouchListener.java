/*
 * Handles touches on an OverlayView. Each event goes first to an optional user listener, then to
 * the scale and gesture detectors. Outside zoom, single-finger moves pan the owner's matrix, which
 * is applied to the image after each event.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

final class TouchListener
  implements android.view.View.OnTouchListener
{
    private TouchListener(OverlayView owner) {
      this.owner = owner;
      lastPoint = new PointF();
    }

    TouchListener(OverlayView owner, byte unused) {
      this(owner);
    }
  
    final OverlayView owner;
      
    private PointF lastPoint;

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
      if(owner.userTouchListener != null) {
        owner.userTouchListener.onTouch(v, event);
      }
      
      owner.scaleDetector.onTouchEvent(event);
      owner.gestureDetector.onTouchEvent(event);
      
      PointF cur = new PointF(event.getX(), event.getY());
      // The state is checked after the detectors ran, so a pinch that just switched it to ZOOM
      // skips the drag logic for this event.
      if(owner.state == TouchState.IDLE || owner.state == TouchState.DRAG || owner.state == TouchState.FLING)
      {
        switch (event.getAction())
        {  
          case MotionEvent.ACTION_DOWN:
            lastPoint.set(cur);
            if(owner.activeAnimation != null) {
              owner.activeAnimation.cancel();
            }
            owner.setState(TouchState.DRAG);
            break;
          case MotionEvent.ACTION_MOVE:
            if(owner.state == TouchState.DRAG) {
              // Each move pans by the finger delta since the previous event, passed through
              // getDragTranslation with the view and image sizes. fixTranslation then corrects the
              // matrix before lastPoint advances.
              float deltaX = cur.x - lastPoint.x;
              float deltaY = cur.y - lastPoint.y;
              float adjustedTransX = owner.getDragTranslation(deltaX, owner.viewWidth, owner.getImageWidth());
              float adjustedTransY = owner.getDragTranslation(deltaY, owner.viewHeight, owner.getImageHeight());
              owner.matrix.postTranslate(adjustedTransX, adjustedTransY);
              owner.fixTranslation();
              lastPoint.set(cur.x, cur.y);
            }
            break;
          case MotionEvent.ACTION_UP:
          case MotionEvent.ACTION_POINTER_UP:
            owner.setState(TouchState.IDLE);
            break;
        }
      }
      
      owner.setImageMatrix(owner.matrix);
      return true;
    }

}
