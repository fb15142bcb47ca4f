/*
 * Turns gestures on a TowerScrollView into EventBus events. A double tap posts a DoubleTapEvent
 * with the owner's vertical position, and a long press posts a LongPressEvent; table-of-contents
 * mode suppresses both. A confirmed single tap is passed over clickable areas and overlays. On an
 * opaque pixel of a touched image it posts a HotZoneEvent with the screen region the tap fell in.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.events.DoubleTapEvent;
import com.alvavex.svenbenny.mibkit.events.HotZoneEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaView;
import com.alvavex.svenbenny.mibkit.utils.CommonUtils;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import de.greenrobot.event.EventBus;

final class TapListener extends GestureDetector.SimpleOnGestureListener
{
  private TapListener(TowerScrollView owner) {
    this.owner = owner;
    
  }

  TapListener(TowerScrollView owner, byte unused) {
    this(owner);
  }
    
  final TowerScrollView owner;
    
  @Override
  public final boolean onDoubleTap(MotionEvent ev)
  {
      boolean handled = false;
      
      // A double tap landing on an OverlayView posts nothing and returns false.
      if(!owner.tableOfContents) {
        ViewGroup rawContent = (ViewGroup)owner.findViewById(IdResources.towerFrame);
        
        OverlayView ov = rawContent != null ? CommonUtils.findTouchedView(rawContent, ev, OverlayView.class) : null;
        
        if(ov == null) {
          DoubleTapEvent cde = new DoubleTapEvent();
          cde.mPosition = owner.verticalPosition;
          EventBus.getDefault().post(cde);
          
          handled = true;
        }
      }
      
      return handled;
  }
    
  @Override
  public final void onLongPress(MotionEvent e)
  {
      if(!owner.tableOfContents) {
        Logger.debug(TowerScrollView.TAG, "longPress!");
        LongPressEvent lpe = new LongPressEvent();
        EventBus.getDefault().post(lpe);
      }
  }
    
  @Override
  public final boolean onSingleTapConfirmed(MotionEvent event)
  {
      boolean handled = false;
      
      Logger.debug(TowerScrollView.TAG, "singletap!");
      
      ViewGroup rawContent = (ViewGroup)this.owner.findViewById(IdResources.towerFrame);
      
      ClickableAreaView ca = CommonUtils.findTouchedView(rawContent, event, ClickableAreaView.class);
      
      // Checks run in order: a ClickableAreaView leaves the tap unhandled, an OverlayView consumes
      // it without an event, and table-of-contents mode leaves it unhandled. Only after these are
      // images checked.
      if(ca == null) {

          OverlayView ov = CommonUtils.findTouchedView(rawContent, event, OverlayView.class);
          if(ov != null) {
            handled = true;
          } else if(owner.tableOfContents == true) {
            handled = false;
          } else {
            ImageView iv = CommonUtils.findTouchedView(rawContent, event, ImageView.class);
            
            if(iv != null) {
              // The region comes from the raw touch combined with the owner's scale, page layout
              // and compact flag, and is used only when the pixel turns out opaque.
              int region = CommonUtils.getTouchRegion(event, 
                                    this.owner.getContext().getResources().getDisplayMetrics(), 
                                    this.owner.scale,
                                    this.owner.pageLayout,
                                    this.owner.compact);
              // A touch on a transparent image pixel returns false, so it does not count as a
              // hot-zone tap.
              boolean hittedView = CommonUtils.isTouchOpaque(iv, event);
              
              if(!hittedView) {
                handled = false;
              } else {
                
                  HotZoneEvent hze = new HotZoneEvent();
                  hze.mZone = region;
                  
                  EventBus.getDefault().post(hze);
                  
                  handled = true;
              }
              
            }
            
          }
      }

      return handled;
  }
}
