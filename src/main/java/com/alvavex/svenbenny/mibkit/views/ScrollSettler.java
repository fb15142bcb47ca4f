/*
 * Polls a TowerScrollView's scroll position every 100 ms until it stops changing, then snaps to a
 * nearby block and finishes the scroll. It is a Runnable that reposts itself on the owner's
 * Handler, using owner.touchScrollY as the previous sample. Once the position has settled it posts
 * the transition event, refreshes block visibility and clears the scrolling flag.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.res.Configuration;
import android.os.Handler;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.HeaderPlacement;
import com.alvavex.svenbenny.mibkit.model.Tower;

import java.util.ArrayList;
import java.util.Iterator;

final class ScrollSettler implements Runnable
{
  private ScrollSettler(TowerScrollView owner) {
    this.owner = owner;
  }

  ScrollSettler(TowerScrollView owner, byte unused) {
    this(owner);
  }
  
  final TowerScrollView owner;
    
  @Override
  public final void run()
  {
      int curScrollY = owner.getScrollY();
      
      // An equal value means the view did not move since the previous sample was stored.
      if(curScrollY == owner.touchScrollY) {
        // scrolling has stopped: snap to the first block that starts near the current position
        if(owner.getContext() != null && owner.issueSize != null) {
          
          int orientation = owner.getContext().getResources().getConfiguration().orientation;
          
          int fullHeight = owner.issueSize.height;
          int dvHeight = owner.getContext().getResources().getDisplayMetrics().heightPixels;
          int dvWidth = owner.getContext().getResources().getDisplayMetrics().widthPixels;
      
          TowerContentView tv = owner.findViewById(IdResources.towerFrame);
          Tower towerModel = tv.getTowerModel();
          
          ArrayList<Block> blocks = towerModel.blocks;
          Block candidate = null;
          
          int createdTime = 0;
          
          // The window runs from 100 px above the scroll position to half a screen below it. At
          // scrollY 2000 on a 1920 px tall display, a block qualifies when its duration value is
          // strictly between 1900 and 2960. The first such block with a vertical position wins.
          int firstCollectPos = owner.getScrollY() - 100;
          int lastCollectPos = owner.getScrollY() + dvHeight / 2;
          
          Iterator<Block> blockItr = blocks.iterator();
          
          while (blockItr.hasNext()) {
            Block block = blockItr.next();
            
            createdTime = block.duration;
            if(createdTime > firstCollectPos && createdTime < lastCollectPos && 
              block.verticalPosition != null) {
              candidate = block;
              break;
            }
          }
          
          if(candidate != null) {
            int offsetY = 0;
            
            // The offset is half of how far the issue height exceeds either the shorter display
            // side (INNER_TOP) or the display height (TOP in landscape outside table-of-contents
            // mode). Other placements keep 0.
            switch (candidate.verticalPosition) {
              case INNER_TOP:
                offsetY = (fullHeight - Math.min(dvHeight, dvWidth)) / 2;
                break;
              case TOP:
                if(orientation == Configuration.ORIENTATION_PORTRAIT || owner.tableOfContents) {
                  offsetY = 0;
                } else {
                  offsetY = (fullHeight - dvHeight) / 2;
                }
                break;
              default:
                break;
            }
            
            Block tempCandidate = blocks.get(0);
            int mark = 0;
            // In landscape, when the first block is a TOP header, the page layout's top value is
            // subtracted from the offset before scrolling.
            if(orientation != Configuration.ORIENTATION_PORTRAIT
                && tempCandidate != null 
                && tempCandidate.verticalPosition == HeaderPlacement.TOP) {
              mark = offsetY - owner.pageLayout.top;
            } else {
              mark = offsetY;
            }
            
            owner.smoothScrollTo(0, createdTime - mark);
          }
        }
        
        owner.postTransitionEvent();
        owner.updateBlockVisibility(false);
        owner.scrolling = false;
        
      } else
      {
          // When getHandler returns null because the view is not attached, polling stops and the
          // settle steps never run.
          owner.touchScrollY = curScrollY;
          Handler h = owner.getHandler();
          if(h != null) {
            h.postDelayed(this, 100L);
          }
      }
  }

}
