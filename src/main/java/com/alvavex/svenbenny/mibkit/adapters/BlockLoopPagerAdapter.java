package com.alvavex.svenbenny.mibkit.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.layout.BlockViewFactory;
import com.alvavex.svenbenny.mibkit.model.Block;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Extended PagerAdapter to create a virtual infinite loop of the elements to fill the
 * specified element count to simulate a never ending loop.
 */
public class BlockLoopPagerAdapter extends PagerAdapter {

	private final DisplayImageOptions imageOptions;

	// Collection of the given blocks
	public ArrayList<Block> blocks = null;

	// Enables or disables the creation of a virtual endless looping
	private boolean repeatVirtualBlocks = false;

	public int blocksPerPage = 0;
	private int blocksVirtualCount = 0;

	private Context context;

	/**
	 * Default constructor to initialize the PagerAdapter.
	 * 
	 * @param context the context which is needed for example to load an image.
	 */
	public BlockLoopPagerAdapter(Context context) {
		super();

		// The application context is kept so the adapter does not hold on to an activity.
		this.context = context.getApplicationContext();

		// Create the imageloader options
		this.imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.build();
	}

	/**
	 * Sets the blocks to show, one per page. The list is copied, because looping appends to it.
	 *
	 * @param blocks the blocks of the slide show.
	 */
	public final void setBlocks(List<Block> blocks) {
		this.blocks = new ArrayList<Block>(blocks);
		blocksPerPage = blocks.size();
		notifyDataSetChanged();
	}

	/**
	 * Enables or disables the impression of an endless looping by creating virtual
	 * elements to always have the needed count of elements.
	 * 
	 * @param shouldRepeat the flag for setting and disabling looping.
	 */
	public final void setLooping(boolean shouldRepeat) {
		repeatVirtualBlocks = shouldRepeat;
		notifyDataSetChanged();
	}

	/**
	 * The count of elements which needs to be provided.
	 * 
	 * @param min the count of elements to create the impression of looping.
	 */
	public final void setTargetCount(int min) {
		blocksVirtualCount = min;
		notifyDataSetChanged();
	}

	// Creates the view of the block at the given position.
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		FrameLayout view = new FrameLayout(context);

		// Wrap the position around the real blocks
		Block block = blocks.get(position % blocks.size());

		// The block's top and left are passed as the layout width and height.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(block.top, block.left);
		lp.setMargins(block.paddingLeft, block.paddingTop, block.paddingRight, block.paddingBottom);
		BlockViewFactory.createBlockViews(context, view, block, lp, 1.0F, imageOptions, null);

		container.addView(view);

		return view;
	}

	// Removes the view of a destroyed page.
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// Number of pages; unlimited while looping.
	@Override
	public final int getCount() {
		int back = 0;
		if (repeatVirtualBlocks) {
			// While looping, the pager reports Integer.MAX_VALUE pages so it can scroll for
			// practically ever.
			back = blocks == null || blocks.isEmpty() ? 0 : Integer.MAX_VALUE;
		} else {
			back = blocks != null ? blocks.size() : 0;
		}

		return back;
	}

	public final int getRealCount() {
		// Reports blocksPerPage rather than the list size, since the list grows with appended
		// copies.
		int count = blocks == null ? 0 : blocksPerPage;
		return count;
	}

	/**
	 * Appends copies of the leading entries to fill the needed
	 * count of virtual blocks.
	 */
	@Override
	public final void notifyDataSetChanged() {
		// Only fills up when looping is on, blocks are set and not empty, and the list is shorter
		// than the target.
		if (repeatVirtualBlocks && blocks != null && blocksPerPage > 0 && blocks.size() < blocksVirtualCount) {

			// Calculate the needed offset
			int times = blocksVirtualCount / blocksPerPage;
			int bound = times * blocksPerPage;

			for (int i = 0; i < bound; i++) {
				// Copies are references to the same Block objects, taken from the start of the
				// list.
				blocks.add(blocks.get(i));
			}
		}
		// Listeners are notified even when nothing was appended.
		super.notifyDataSetChanged();
	}
}
