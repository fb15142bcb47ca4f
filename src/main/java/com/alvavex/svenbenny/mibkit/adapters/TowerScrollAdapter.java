package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.IntegerResources;
import com.alvavex.svenbenny.mibkit.layout.BlockViewFactory;
import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaView;
import com.alvavex.svenbenny.mibkit.model.HeaderPlacement;
import com.alvavex.svenbenny.mibkit.model.PresentationMode;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.views.InlinePopupView;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Dynamically loads and unloads the child views representing the
 * vertical blocks in a Tower Scroll issue.
 */
public class TowerScrollAdapter {
	
	private static final String TAG = TowerScrollAdapter.class.getSimpleName();

	protected Context context;
	protected DisplayImageOptions imageLoader;
	protected float scale;
	protected IssueBorder issueBorder;

	/**
	 * Index of all the blocks in a vertical.
	 * This increments slower than the block's top position.
	 */
	protected Map<Block, Integer> blockIndex;
	
	/**
	 * Pre-computed {@link android.widget.FrameLayout.LayoutParams} for each block.
	 */
	protected Map<Block, FrameLayout.LayoutParams> blockLayoutParams;
	
	/**
	 * Pre-compute location of all blocks.
	 * As long as we know where the block will be, we can set it's visibility properly.
	 */
	protected SortedMap<Integer, ArrayList<Block>> blocksByTop;
	protected SortedMap<Integer, ArrayList<Block>> blocksByBottom;
	
	/**
	 * We keep track of views which have been dynamically added to the {@link android.view.ViewGroup} so that we can remove them later.
	 * The key is index of the block. Values are List as there are multiple views associated with a block. e.g. image, video button, button to model.
	 */
	protected SortedMap<Integer, List<View>> attachedViews;

	/**
	 * Save state of our views.
	 */
	protected SparseArray<SparseArray<Parcelable>> viewStates;

	/**
	 * Height of block content, as opposed to the total bounds including padding.
	 */
	public int contentHeight = 0;

	public TowerScrollAdapter(Context context, float scale, DisplayImageOptions imageLoader, List<Block> blocks, IssueBorder issueBorder, final String mibVersion) {

		// Keeps the application context so the adapter never holds an activity context past its
		// lifetime.
		this.context = context.getApplicationContext();
		this.scale = scale;
		this.issueBorder = issueBorder;

		// The given image loader is not used
		this.imageLoader = null;

		// Init adapter data structures
		int numBlocks = blocks.size();
		// Block is used as a hash key here and in the maps below, so every lookup depends on the
		// same Block instances being passed back in.
		blockIndex = new HashMap<Block, Integer>(numBlocks);
		blockLayoutParams = new HashMap<Block, FrameLayout.LayoutParams>(numBlocks);
		blocksByTop = new TreeMap<Integer, ArrayList<Block>>();
		blocksByBottom = new TreeMap<Integer, ArrayList<Block>>();
		attachedViews = new TreeMap<Integer, List<View>>();
		viewStates = new SparseArray<SparseArray<Parcelable>> ();

		// Layout all our blocks
		layoutBlocks(blocks, mibVersion);

		// Find the bottom most block and set content height accordingly.
		// This method is used for setting up the UI viewport so exclude modal blocks from the calculation.
		for (Block block : blockIndex.keySet()) {
			// Modal blocks are skipped because they do not extend the scrollable content.
			if ( block.popupInfo != null && block.popupInfo.type == PresentationMode.MODAL )
				continue;
			int bottomPadding = block.paddingBottom + block.paddingTop;
			// A block's visible bottom excludes its bottom and top padding, matching
			// computeBottomEdge without the clickable-area extension.
			int bottomEdge = blockLayoutParams.get(block).topMargin + block.left - bottomPadding;
			if (bottomEdge > contentHeight) {
				contentHeight = bottomEdge;
			}
		}
	}

	private void layoutBlocks(final List<Block> blocks, final String mibVersion) {
		
		// Layout each block
		int offset = 0;

		final Configuration config = context.getResources().getConfiguration();
		boolean isLandscape = false;
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLandscape = true;
		}

		int runningMiBOrderModePref = context.getResources().getInteger(IntegerResources.brand_a_layer_order_mode);

		// Mode 0 picks the layer order mode from the MiB version
		if (runningMiBOrderModePref == 0) {
			// If the version string cannot be parsed, the default of 5.0 selects mode 1.
			double miBVersion = 5.0;
			try {
				miBVersion = Double.valueOf(mibVersion);
			} catch (NumberFormatException e) {
				Logger.error(TAG, "Unable to parse mib version.", e);
			}
			// Mode 2 is used for versions below 5.0; for example "4.2" gives 2 and "5.1" gives 1.
			if (miBVersion < 5.0) {
				runningMiBOrderModePref = 2;
			} else {
				runningMiBOrderModePref = 1;
			}
		}

		// Layering mode by position (Z-order).
		if (runningMiBOrderModePref == 2) {
			if (isLandscape) {
				// In position mode, landscape pulls content up by the top border unless the first
				// block places its header at TOP. Throws if blocks is empty.
				if (blocks.get(0) != null && blocks.get(0).verticalPosition != HeaderPlacement.TOP) {
					offset -= issueBorder.top;
				}
			}
		// Layering mode by duration.
		} else {
			if (isLandscape) {
				offset -= issueBorder.top;
			}
		}

		// In position mode, the block index is the list order. In the other mode, it is assigned
		// after sorting by duration.
		if (runningMiBOrderModePref == 2) {

			for (int i = 0; i < blocks.size(); i++) {
				Block block = blocks.get(i);

				FrameLayout.LayoutParams params = BlockLayoutUtils.buildLayoutParams(block, issueBorder);
				params.topMargin += offset;

				// A startOffset of -1 means the block is stacked after the previous one. Any other
				// value shifts it without advancing the stacking offset.
				if (block.startOffset != -1) {
					params.topMargin += block.startOffset;
				}

				// Track index of block
				blockIndex.put(block, i);

				// Track the block's final layout params
				blockLayoutParams.put(block, params);

				// Organize blocks by top position (our scroll view has to
				// asymptotically check for visibility of blocks based on
				// current y offset)
				int topEdge = computeTopEdge(block, params.topMargin);
				ArrayList<Block> blocksAtTopEdge = blocksByTop.get(topEdge);
				if (blocksAtTopEdge == null) {
					blocksAtTopEdge = new ArrayList<Block>();
					blocksByTop.put(topEdge, blocksAtTopEdge);
				}
				blocksAtTopEdge.add(block);

				// Organize blocks by bottom position so that we can detach
				// blocks as the scroll occurs (through the same function used
				// to track block visibility, used for attaching blocks)
				int bottomEdge = computeBottomEdge(block, params.topMargin);
				ArrayList<Block> blocksAtBottomEdge = blocksByBottom.get(bottomEdge);
				if (blocksAtBottomEdge == null) {
					blocksAtBottomEdge = new ArrayList<Block>();
					blocksByBottom.put(bottomEdge, blocksAtBottomEdge);
				}
				blocksAtBottomEdge.add(block);

				// Increment offset using our layout heuristic
				if (block.startOffset == -1) {
					offset += block.left;
				}

				// duration stores the block's top plus the top border, so it is the same value the
				// sort below orders by.
				block.duration = params.topMargin + (int) issueBorder.top;
			}
		} else {

			List<Pair<Integer, Block>> offsetBlocks = new ArrayList<Pair<Integer, Block>>(
					blocks.size());
			for (Block block : blocks) {
				FrameLayout.LayoutParams params = BlockLayoutUtils.buildLayoutParams(block, issueBorder);
				params.topMargin += offset;

				if (block.startOffset != -1) {
					params.topMargin += block.startOffset;
				}

				// The pair keeps the running offset, but the comparator reads only the block's
				// duration and left.
				offsetBlocks.add(new Pair<Integer, Block>(Integer.valueOf(offset),
						block));
				blockLayoutParams.put(block, params);

				int topEdge = computeTopEdge(block, params.topMargin);
				ArrayList<Block> blocksAtTopEdge = blocksByTop.get(topEdge);
				if (blocksAtTopEdge == null) {
					blocksAtTopEdge = new ArrayList<Block>();
					blocksByTop.put(topEdge, blocksAtTopEdge);
				}
				blocksAtTopEdge.add(block);

				int bottomEdge = computeBottomEdge(block, params.topMargin);
				ArrayList<Block> blocksAtBottomEdge = blocksByBottom
						.get(bottomEdge);
				if (blocksAtBottomEdge == null) {
					blocksAtBottomEdge = new ArrayList<Block>();
					blocksByBottom.put(bottomEdge, blocksAtBottomEdge);
				}
				blocksAtBottomEdge.add(block);

				// Increment offset using our layout heuristic
				if (block.startOffset == -1) {
					offset += block.left;
				}

				  block.duration = params.topMargin + (int) issueBorder.top;
			}

			// Sorts by descending duration, and for equal durations by descending left. Blocks with
			// equal duration and left compare as equal.
			Collections.sort(offsetBlocks, new Comparator<Object>() {

				@Override
				public int compare(Object o1, Object o2) {
					Pair<Integer, Block> p1 = (Pair<Integer, Block>) o1;
					Pair<Integer, Block> p2 = (Pair<Integer, Block>) o2;
					if (p1.second.duration < p2.second.duration) {
						return 1;
					} else if (p1.second.duration <= p2.second.duration) {
						if (p1.second.left < p2.second.left) {
							return 1;
						} else if (p1.second.left == p2.second.left) {
							return 0;
						}
					}
					return -1;
				}
			});

			if (isLandscape) {
				// Reads the first entry after sorting, which is the block with the largest
				// duration. Throws if blocks is empty.
				if (offsetBlocks.get(0) != null && offsetBlocks.get(0).second.verticalPosition == HeaderPlacement.TOP) {
					// Shifts every block down by the top border. blocksByTop and blocksByBottom
					// were already filled and do not get this shift.
					for (FrameLayout.LayoutParams params : blockLayoutParams.values()) {
						params.topMargin += (int) issueBorder.top;
					}
				}
			}

			// After sorting, index 0 is the block with the largest duration, so attachedViews
			// ordering follows that sort.
			for (int i = 0; i < offsetBlocks.size(); i++) {
				Block block = offsetBlocks.get(i).second;
				blockIndex.put(block, i);
			}
		}
	}
	
	/**
	 * Compute the highest Y position of a block based on the top of the block and its clickable areas.
	 */
	private static int computeTopEdge(Block block, int blockTop) {
		int top = blockTop;
		
		// Compare the items
		for (AbstractBlockItem blockItem : block.items) {
			// Find the topmost clickable area block
			if (ClickableAreaBlock.class.isInstance(blockItem)) {
				// The top only moves up when an area starts above the block.
				if (top > blockTop + ((ClickableAreaBlock) blockItem).positionY) {
					top = blockTop + ((ClickableAreaBlock) blockItem).positionY; 
				}
			}
		}
		return Math.min(blockTop, top);
	}
	
	/**
	 * Compute the lowest Y position of a block based on the bottom of the block and its clickable areas. 
	 */
	private static int computeBottomEdge(Block block, int blockTop) {
		int bottomPadding = block.paddingBottom + block.paddingTop;	
		int bottomEdge = blockTop + block.left - bottomPadding;
		// Starting at 0 means clickable areas can only push the bottom down, never pull it above
		// bottomEdge.
		int bottom = 0;
		
		// Compare the items
		for (AbstractBlockItem blockItem : block.items) {
			// Find the lowest clickable area block
			if (ClickableAreaBlock.class.isInstance(blockItem)) {
				ClickableAreaBlock clickableAreaBlock = (ClickableAreaBlock) blockItem;
				int tempBottom = blockTop + clickableAreaBlock.positionY + clickableAreaBlock.height;
				if (bottom < tempBottom) {
					bottom = tempBottom; 
				}
			}
		}
		return Math.max(bottomEdge, bottom);
	}

	/**
	 * Get max scroll position for this view so we can... you guessed it!...
	 * implement maximum scroll on a particular edge.
	 */
	public final int getMaxBottom() {
		int maxBottom = 0;
		// blocksByBottom is a TreeMap, so lastKey is the lowest bottom edge of any block.
		if ( blocksByBottom != null && !blocksByBottom.isEmpty() )
			maxBottom = blocksByBottom.lastKey();
		return maxBottom;
	}

	
	/**
	 * Attach views associated with blocks.
	 */
	public final void attachBlocksInRange(int top, int bottom, ViewGroup blockContainer, int lastUpdateDirection) {
		
		// get the blocks in range
		Set<Block> blocks = new HashSet<Block>();
		// Scrolling down attaches blocks whose top enters [top, bottom). Scrolling up uses bottom
		// edges instead. subMap excludes bottom.
		if ( lastUpdateDirection > 0 ) {
			for ( ArrayList<Block> blocksAtEdge : blocksByTop.subMap(top, bottom).values() )
				blocks.addAll(blocksAtEdge);
		} else if (lastUpdateDirection < 0 ) {
			for ( ArrayList<Block> blocksAtEdge : blocksByBottom.subMap(top, bottom).values() )
				blocks.addAll(blocksAtEdge);
		} else {
			// get all the blocks with top below current bottom
			for ( ArrayList<Block> blocksAtEdge : blocksByTop.headMap(bottom).values() )
				blocks.addAll(blocksAtEdge);

			// subtract all the blocks with bottom above current top
			for ( ArrayList<Block> blocksAtEdge : blocksByBottom.headMap(top).values() )
				blocks.removeAll(blocksAtEdge);
		}

		// attach views not yet attached
		for ( Block block : blocks ) {
			
			// skip already attached blocks
			int blockIndexVal = blockIndex.get(block).intValue();
			// attachedViews is keyed by block index, so a block is never attached twice.
			if ( attachedViews.containsKey(blockIndexVal) ) {
				continue;
			}

			FrameLayout.LayoutParams params = blockLayoutParams.get(block);
			List<View> blockViews;
			// Views are inserted in block-index order so later blocks stack above earlier ones in
			// the container.
			if ( attachedViews.isEmpty() || attachedViews.lastKey() < blockIndexVal ) {
				// greater than the last = append
				blockViews = BlockViewFactory.createBlockViews(context, blockContainer, block, params, scale, imageLoader, issueBorder);
				
			} else if ( attachedViews.firstKey() > blockIndexVal ) {
				// less than the first = prepend
				blockViews = BlockViewFactory.createBlockViews(context, blockContainer, block, params, scale, imageLoader, issueBorder, 0);
				
			} else {
				// in between = insert in correct location
				int insertPos = findInsertIndex(blockContainer, attachedViews.tailMap(blockIndexVal).values());
				// If no later block has a plain view, the new views go just after the nearest
				// earlier block's view, or at 0 if there is none.
				if ( insertPos == -1 ) {
					List<List<View>> previousViewGroups = new ArrayList<List<View>>(attachedViews.headMap(blockIndexVal).values());
					Collections.reverse(previousViewGroups);
					insertPos = findInsertIndex(blockContainer, previousViewGroups);

					if (insertPos == -1) {
						insertPos = 0;
					} else {
						insertPos = insertPos + 1;
					}
				}
				blockViews = BlockViewFactory.createBlockViews(context, blockContainer, block, params, scale, imageLoader, issueBorder, insertPos);
			}
			
			// restore hierarchy state for each view
			for ( View blockView : blockViews ) {
				int viewId = blockView.getId();
				// Restores state saved by detachBlocksInRange under the same view id.
				SparseArray<Parcelable> container = viewStates.get(viewId);
				if ( container != null )
					blockView.restoreHierarchyState(container);
			}

			attachedViews.put(blockIndexVal, blockViews);
		}

		// keep clickable areas and inline popups on top
		for ( List<View> views : attachedViews.values() ) {
			for ( View view : views ) {
				// Raises overlays last so no block content covers them.
				if (view != null && (ClickableAreaView.class.isInstance(view) || InlinePopupView.class.isInstance(view)))
					view.bringToFront();
			}
		}

		
	}
	
	/**
	 * Find position of a insert position in view container.
	 * This should return the position of the first view above the given collection of views.
	 */
	private int findInsertIndex(final ViewGroup blockContainer, final Collection<List<View>> blockViewsCollection) {
		int position = -1;
		
		for ( List<View> blockViews : blockViewsCollection ) {
			
			// find the first view that is not a pinned content view and set the position 
			for ( View view : blockViews ) {
				// Pinned overlays and videos are skipped, since they may have been moved to the
				// front and no longer mark the block's position.
				if (!ClickableAreaView.class.isInstance(view) 
				 && !AlvaVexVideoView.class.isInstance(view)
				 && !InlinePopupView.class.isInstance(view) ) {
				   
					position = blockContainer.indexOfChild(view);
					break;
				}
			}
			
			if ( position != -1 )
				// we have the first and therefore topmost view to be considered
				break;
		}

		return position;
	}

	/**
	 * Detach views associated with given range of blocks.
	 */
	public final void detachBlocksInRange(int topEdge, int bottomEdge, ViewGroup blockContainer, int lastUpdateDirection) {

		// get the blocks in range
		Set<Block> blocks = new HashSet<Block>();
		// Mirrors attach: scrolling up detaches by top edge and scrolling down by bottom edge.
		if ( lastUpdateDirection < 0 ) {
			// only interested in top edge sub map
			for ( ArrayList<Block> blocksAtEdge : blocksByTop.subMap(topEdge, bottomEdge).values() )
				blocks.addAll(blocksAtEdge);
		} else if ( lastUpdateDirection > 0 ) {
			// only interested in bottom edge sub map
			for ( ArrayList<Block> blocksAtEdge : blocksByBottom.subMap(topEdge, bottomEdge).values() )
				blocks.addAll(blocksAtEdge);
		} else {
			// full sub map, and remove any blocks that are in range

			// all the blocks
			blocks.addAll(blockIndex.keySet());

			// subtract the blocks currently in range
			for ( ArrayList<Block> blocksAtEdge : blocksByTop.subMap(topEdge, bottomEdge).values() )
				blocks.removeAll(blocksAtEdge);
			for ( ArrayList<Block> blocksAtEdge : blocksByBottom.subMap(topEdge, bottomEdge).values() )
				blocks.removeAll(blocksAtEdge);

			// subtract the blocks spanning the whole range; an empty range, as on detach from
			// the window, keeps none
			if ( topEdge < bottomEdge ) {
				Set<Block> spanning = new HashSet<Block>();
				for ( ArrayList<Block> blocksAtEdge : blocksByTop.headMap(topEdge).values() )
					spanning.addAll(blocksAtEdge);
				Set<Block> endingBelow = new HashSet<Block>();
				for ( ArrayList<Block> blocksAtEdge : blocksByBottom.tailMap(bottomEdge).values() )
					endingBelow.addAll(blocksAtEdge);
				spanning.retainAll(endingBelow);
				blocks.removeAll(spanning);
			}
		}
		
		// remove any views still attached
		for ( Block block : blocks ) {
			int blockIndexVal = blockIndex.get(block).intValue();
			List<View> blockViews = attachedViews.remove(blockIndexVal);
			if ( blockViews != null ) {
				for ( View blockView : blockViews ) {
					int viewId = blockView.getId();
					// Views without an id cannot be keyed in viewStates, so their state is
					// dropped.
					if ( viewId != -1 ) {
						SparseArray<Parcelable> container = new SparseArray<Parcelable>();
						blockView.saveHierarchyState(container);
						viewStates.put(viewId, container);
					}
					blockContainer.removeView(blockView);
				}
			}
		}

	}

	/**
	 * Allow us to restore our view states.
	 */
	public final void restoreState(Parcelable state) {
		if ( state != null ) {
			// Assumes the Parcelable came from saveState. Any other type causes a
			// ClassCastException.
			SavedState ss = (SavedState) state;
			if ( ss.viewStates != null )
				viewStates = ss.viewStates;
		}
	}
    
	/**
	 * Allow us to save our view states.
	 */
	public final Parcelable saveState() {
		SavedState ss = new SavedState();
		// The live SparseArray is shared with the saved state, not copied.
		ss.viewStates = viewStates;
		return ss;
	}

	/**
	 * Helper class for state saving and restoring.
	 */
    public static class SavedState implements Parcelable {
        
        /**
         * Saved states.
         */
        SparseArray<SparseArray<Parcelable>> viewStates;

        /**
         * Empty constructor.
         */
        public SavedState() { }

        /**
         * Parcel-driven constructor. 
         */
        protected SavedState(final Parcel in) {
        	int numViewStates = in.readInt();
        	viewStates = new SparseArray<SparseArray<Parcelable>> (numViewStates);
        	
        	for ( int i = 0; i < numViewStates; i++ ) {
        		int index = in.readInt();
        		Bundle bundle = in.readBundle();
				// Entries with a null bundle are skipped, so the result can hold fewer than
				// numViewStates entries.
				if (bundle != null) {
					SparseArray<Parcelable> state = bundle.getSparseParcelableArray("view_state");
	        		viewStates.put( index, state );
				}
        	}
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
        	// Each entry is written as key then bundle, the same order the Parcel constructor
        	// reads them.
        	final int numViewStates = viewStates.size();
        	dest.writeInt(numViewStates);
    		for ( int i = 0; i < numViewStates; i++ ) {
        		int index = viewStates.keyAt(i);
        		dest.writeInt(index);

				Bundle bundle = new Bundle();
				bundle.putSparseParcelableArray("view_state", viewStates.get(index));
				dest.writeBundle(bundle);
    		}
        }

        @Override
        public String toString() {
            return "TowerScrollAdapter.SavedState{"
            + Integer.toHexString(System.identityHashCode(this))
            + "}";
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(final Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
    }

}
