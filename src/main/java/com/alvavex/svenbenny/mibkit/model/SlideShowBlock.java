/*
 * A slideshow block that holds child blocks and, in createView, builds a view pager from a layout
 * and resource defaults. Settings such as autoplay, looping, page indicator and transition are
 * public fields, filled in before createView. createView wires these into a BlockLoopPagerAdapter
 * and a SlideShowViewPager, and keeps the pager so startAutoPlay and stopAutoPlay can reach it
 * later. The block goes through a Parcel with its settings and child list; its constructor reads
 * fields back in the order writeToParcel wrote them.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.adapters.BlockLoopPagerAdapter;
import com.alvavex.svenbenny.mibkit.transformers.FadeSlidePageTransformer;
import com.alvavex.svenbenny.mibkit.transformers.SnapPageTransformer;
import com.alvavex.svenbenny.mibkit.utils.CommonUtils;
import com.alvavex.svenbenny.mibkit.views.SlideShowViewPager;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

public class SlideShowBlock extends AbstractBlockItem {
	/**
	 * These view fields are only set by createView; they are not parcelled, so a rebuilt block has
	 * none until createView runs again.
	 */
	private FrameLayout rootView;

	private BlockLoopPagerAdapter adapter;
	private SlideShowViewPager viewPager;
	private PageIndicator page_ind;

	public boolean showPageIndicator = false;
	public boolean userCanScroll = false;
	public boolean autoPlay = false;
	/**
	 * Zero means unset; createView swaps it for the resource default.
	 */
	public int autoPlayInterval = 0;
	public SlideTransition transition = null;
	public boolean infiniteLoop = false;
	private ArrayList<Block> blocks = new ArrayList<Block>();

	private int currentPage = -1;
	private boolean smoothScroll = true;

	/**
	 * Case is ignored: "Fade" gives FADE. Null gives null, and any other text, such as "zoom",
	 * falls back to NONE.
	 */
	public static SlideTransition parseTransition(String s) {
		if (s != null) {
			if (s.equalsIgnoreCase("slide")) {
				return SlideTransition.SLIDE;
			} else if (s.equalsIgnoreCase("fade")) {
				return SlideTransition.FADE;
			} else if (s.equalsIgnoreCase("none")) {
				return SlideTransition.NONE;
			}
		} else {
			return null;
		}

		return SlideTransition.NONE;
	}

	public SlideShowBlock() {
	}

	/**
	 * The list is handed to the adapter in createView, so blocks should be added before that call.
	 */
	public final void addBlock(Block block) {
		this.blocks.add(block);
	}

	@Override
	public final View createView(Context context) {
		if (this.autoPlayInterval == 0) {
			this.autoPlayInterval = context.getResources().getInteger(
					R.integer.default_slideShow_autoPlayInterval);
		}
		this.rootView = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.slideshow, null);
		this.viewPager = (SlideShowViewPager) rootView
				.findViewById(R.id.view_pager);
		// The same limit sets the looping adapter's target count below.
		int offscreenPageLimit = context.getResources().getInteger(
				R.integer.default_slideShow_offscreenPageLimit);
		this.viewPager.setOffscreenPageLimit(offscreenPageLimit);

		adapter = new BlockLoopPagerAdapter(context);
		adapter.setBlocks(this.blocks);
		adapter.setLooping(this.infiniteLoop);

		// With an offscreen limit of 2 the target count is 2 * 2 + 1 = 5.
		if (this.infiniteLoop) {
			adapter.setTargetCount(offscreenPageLimit * 2 + 1);
		}

		viewPager.setAdapter(adapter);

		// The indicator is only looked up when wanted, and it is linked both ways: it follows the
		// pager, and the pager holds it.
		if (this.showPageIndicator) {
			this.page_ind = (PageIndicator) rootView
					.findViewById(R.id.slideShowPageIndicator);
			this.page_ind.setViewPager(this.viewPager);
			this.viewPager.setPageIndicator(this.page_ind);
		}

		int scrollDuration = context.getResources().getInteger(
				R.integer.default_slideShow_pageTransition_scrollDuration);

		// Each transition swaps in its own scroll duration. FADE also sets a fade page
		// transformer. NONE snaps with duration 0 and turns smooth scrolling off.
		switch (transition) {
		case FADE:
			viewPager.setPageTransformer(false, new FadeSlidePageTransformer());
			scrollDuration = context
					.getResources()
					.getInteger(
							R.integer.default_slideShow_fadePageTransition_scrollDuration);
			break;
		case SLIDE:
			scrollDuration = context
					.getResources()
					.getInteger(
							R.integer.default_slideShow_slidePageTransition_scrollDuration);
			break;
		case NONE:
			smoothScroll = false;
			viewPager.setPageTransformer(false, new SnapPageTransformer());
			scrollDuration = 0;
			break;
		}

		// The auto-scroll duration is the smaller of the two values. An interval of 3000 with a
		// scroll of 600 gives 600, so a page change never outlasts the interval. NONE always gives
		// 0.
		int durationFactor = this.autoPlayInterval < scrollDuration ? this.autoPlayInterval
				: scrollDuration;
		viewPager.setAutoScrollDuration(durationFactor);

		viewPager.setUserCanScroll(this.userCanScroll);
		viewPager.setAutoPlayInterval(this.autoPlayInterval);
		viewPager.setAutoPlay(this.autoPlay);
		// Only the NONE case above sets this to false; otherwise it keeps its start value or the
		// value read from a Parcel.
		viewPager.setSmoothScroll(smoothScroll);

		return rootView;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order of fields must match the Parcel constructor exactly.
		dest.writeParcelable(this.uri, flags);
		dest.writeByte((byte) (this.showPageIndicator ? 1 : 0));
		dest.writeByte((byte) (this.userCanScroll ? 1 : 0));
		dest.writeByte((byte) (this.autoPlay ? 1 : 0));
		dest.writeByte((byte) (this.infiniteLoop ? 1 : 0));
		dest.writeByte((byte) (this.smoothScroll ? 1 : 0));
		dest.writeInt(this.autoPlayInterval);
		CommonUtils.writeEnum(transition, dest);
		dest.writeList(this.blocks);
	}

	public static final Parcelable.Creator<SlideShowBlock> CREATOR = new Parcelable.Creator<SlideShowBlock>() {
		@Override
		public final SlideShowBlock createFromParcel(Parcel in) {
			return new SlideShowBlock(in);
		}

		@Override
		public final SlideShowBlock[] newArray(int size) {
			return new SlideShowBlock[size];
		}
	};

	/**
	 * Fields are read in write order. The transition is read as a presence byte and then the
	 * constant's name, so this must stay in step with CommonUtils.writeEnum.
	 */
	private SlideShowBlock(Parcel in) {
		this.uri = (Uri) in.readParcelable(Uri.class.getClassLoader());
		this.showPageIndicator = in.readByte() > 0 ? true : false;
		this.userCanScroll = in.readByte() > 0 ? true : false;
		this.autoPlay = in.readByte() > 0 ? true : false;
		this.infiniteLoop = in.readByte() > 0 ? true : false;
		this.smoothScroll = in.readByte() > 0 ? true : false;
		this.autoPlayInterval = in.readInt();
		this.transition = in.readByte() > 0 ? SlideTransition.valueOf(in
				.readString()) : null;
		this.blocks = in.readArrayList(Block.class.getClassLoader());
	}

	/**
	 * Before createView has run there is no pager, and both calls do nothing.
	 */
	public final void startAutoPlay() {
		if (this.viewPager != null) {
			this.viewPager.startAutoPlay();
		}
	}

	public final void stopAutoPlay() {
		if (this.viewPager != null) {
			this.viewPager.stopAutoPlay();
		}
	}

}
