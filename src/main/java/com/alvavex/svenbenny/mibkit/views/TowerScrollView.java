/*
 * Vertical scroll container for one tower of blocks. It keeps only blocks near the viewport
 * attached to a child frame found by id, and fires actions on media, HTML, clickable-area and
 * slideshow blocks as they enter or leave the screen. Net scroll builds up until half the
 * offscreen window has passed, then updateContentWindow asks the adapter to detach and attach
 * blocks for the new window. Touches are split between embedded slideshow pagers, web views and
 * the scroll itself. A scroll target that the content cannot yet reach is retried after layout,
 * and scroll and adapter state are kept across save and restore even when the adapter is set late.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.adapters.TowerScrollAdapter;
import com.alvavex.svenbenny.mibkit.dialogs.VerticalFragment;
import com.alvavex.svenbenny.mibkit.events.TransitionEvent;
import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaView;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.model.Tower;
import com.alvavex.svenbenny.mibkit.model.TriggerType;
import com.alvavex.svenbenny.mibkit.utils.BlockActionHandler;
import com.alvavex.svenbenny.mibkit.utils.CommonUtils;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class TowerScrollView extends ScrollView {
	static final String TAG = TowerScrollView.class.getSimpleName();

	// render size of the content
	IssueSize issueSize;

	/** Position of the vertical shown by this view, sent with transition events */
	int verticalPosition;
	/**
	 * Border sizes built in configureLayout from display metrics, orientation and issue size; its
	 * right border becomes right padding.
	 */
	IssueBorder pageLayout;

	/**
	 * Minimum drag distance in pixels before a transition event is posted, and the slack above the
	 * viewport in visibility checks.
	 */
	private final int scrollThreshold = 100;
	/**
	 * Posted 100 ms after a finger lifts at the end of a scroll.
	 */
	private final ScrollSettler settleRunnable = new ScrollSettler(this, (byte) 0);

	private TowerScrollAdapter adapter;
	/**
	 * Scroll offset at the last content-window update; updateContentWindow diffs against it so
	 * only the strips that changed are moved.
	 */
	private int lastScrollY;
	/**
	 * Restored scroll offset waiting for an adapter; -1 means none, and setAdapter restores only
	 * when it is 0 or more.
	 */
	private int pendingRestoreY = -1;
	/**
	 * Signed sum of scroll deltas since the last window update; reset to 0 after each update
	 * started from onScrollChanged.
	 */
	private int accumulatedScroll;
	/**
	 * View heights kept attached above the viewport, and below it beyond the viewport's own
	 * height; never below 1.
	 */
	private int offscreenPageLimit = 1;
	private Parcelable pendingParcelable;
	private ClassLoader pendingClassLoader;
	float scale;
	private DisplayMetrics displayMetrics;
	private int orientation;
	/**
	 * Blocks currently treated as on screen; updateBlockVisibility diffs against this list so
	 * enter and leave actions fire once per crossing.
	 */
	private ArrayList<Block> visibleBlocks = new ArrayList<Block>();
	private VerticalFragment parentFragment;
	/**
	 * Slideshow pager under the current touch, chosen in onInterceptTouchEvent; pagerConsumed
	 * records that it has started dragging.
	 */
	private SlideShowViewPager slideShowPager = null;
	private boolean pagerConsumed = false;
	boolean tableOfContents;
	boolean compact;
	/**
	 * Scroll offset to apply after the next measure pass; -1 means none.
	 */
	private int pendingScroll = -1;
	/**
	 * Set by the first updateContentWindow; updateBlockVisibility does nothing until then.
	 */
	private boolean populated;
	private String basePath;
	/**
	 * Scroll offset at the last point a drag posted a transition event; compared with the live
	 * offset to tell whether the content moved.
	 */
	int touchScrollY;
	boolean scrolling;
	private GestureDetector tapDetector, scrollDetector;

	private TowerScrollListener listener = null;

	/**
	 * One-shot layout listener that retries a clamped scrollTo; at most one is registered at a
	 * time.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener retryScrollListener;

	/**
	 * Uses the removal method that matches the platform level, since the older name is the only
	 * one before Jelly Bean.
	 */
	private void removeRetryScrollListener() {
		if (retryScrollListener != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				getViewTreeObserver().removeGlobalOnLayoutListener(retryScrollListener);
			} else {
				getViewTreeObserver().removeOnGlobalLayoutListener(retryScrollListener);
			}
			retryScrollListener = null;
		}
	}

	public void setVerticalPosition(int verticalPosition) {
        this.verticalPosition = verticalPosition;
    }

	public void setParentFragment(VerticalFragment fragment) {
		parentFragment = fragment;
	}

	/**
	 * Intercepts the whole gesture when it lands on a slideshow pager, so onTouchEvent can choose
	 * between forwarding to the pager and scrolling. Over a web view it also intercepts when an
	 * image view sits later in the frame's child order, which draws on top; otherwise the usual
	 * scroll rules apply.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ViewGroup towerFrame = (ViewGroup) findViewById(IdResources.towerFrame);

		SlideShowViewPager target = (SlideShowViewPager) CommonUtils.findTouchedView(towerFrame, ev, SlideShowViewPager.class);
		pagerConsumed = false;
		if (target != null) {
			slideShowPager = target;
			return true;
		} else {
			WebView webView = (WebView) CommonUtils.findTouchedView(towerFrame, ev, WebView.class);
			if (webView != null) {
				ImageView imageView = (ImageView) CommonUtils.findTouchedView(towerFrame, ev, ImageView.class);
				int imageZIndex = towerFrame.indexOfChild(imageView);
				int webZIndex = towerFrame.indexOfChild(webView);
				// indexOfChild gives -1 when the view is not a direct child of the frame, and this
				// test rejects that case.
				if (imageZIndex != -1 && webZIndex != -1 && imageZIndex > webZIndex) {
					return true;
				}
			}
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final boolean scroll = scrollDetector.onTouchEvent(ev);
		final int action = ev.getAction();
		final int actionMasked = action & MotionEvent.ACTION_MASK;
		if (slideShowPager != null) {
			if (scroll && !pagerConsumed) {
				int act = ev.getAction();
				// The shared event is relabelled as a cancel and then restored, so the rest of
				// this method still sees the real action.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				slideShowPager.dispatchTouchEvent(ev);
				ev.setAction(act);
				slideShowPager = null;
				pagerConsumed = false;
			} else if (slideShowPager.dispatchTouchEvent(ev)) {
				if (slideShowPager.dragging) {
					pagerConsumed = true;
					return true;
				}
			} else {
				slideShowPager = null;
				pagerConsumed = false;
			}
		}

		if (tapDetector.onTouchEvent(ev)) {
			return true;
		}

		// Example: stored offset 400 and current 520 give delta 120, above the threshold of 100,
		// so a move posts an event and stores 520.
		boolean prevScrolling = touchScrollY != getScrollY();
		int delta = Math.abs(touchScrollY - getScrollY());
		if (actionMasked == MotionEvent.ACTION_MOVE) {
			if (prevScrolling && delta > scrollThreshold) {
				touchScrollY = getScrollY();
				postTransitionEvent();
				scrolling = true;
			}
		} else if (actionMasked == MotionEvent.ACTION_UP) {
			// After a lift that followed movement, the settle runnable runs 100 ms later;
			// scrolling is cleared on lift and on any other action that is not a move.
			if (prevScrolling) {
				touchScrollY = getScrollY();
				getHandler().postDelayed(settleRunnable, 100);
			}
			scrolling = false;
		} else {
			scrolling = false;
		}
		return super.onTouchEvent(ev);
	}

	public void setTowerScrollListener(TowerScrollListener listener) {
		this.listener = listener;
	}

	/**
	 * Example: a 1000 px view with offscreenPageLimit 1 repopulates after more than 500 px of net
	 * scroll, or after any movement that reaches the top (y of 0 or less) or the adapter's maximum
	 * bottom, so the edges fill at once.
	 */
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		accumulatedScroll += y - oldY;
		int abs = Math.abs(accumulatedScroll);
		if (abs > getHeight() * offscreenPageLimit / 2 || (abs > 0 && (y <= 0 || y + getHeight() >= adapter.getMaxBottom()))) {
			// Time to populate the offscreen pages
			updateContentWindow(false);
			accumulatedScroll = 0;
		}

		if (listener != null)
			listener.onPositionChanged(y);

		// A transition event also fires when the scroll comes back to the offset recorded at the
		// last drag event.
		if (touchScrollY == getScrollY()) {
			postTransitionEvent();
		}

	}

	@Override
	public void scrollTo(int x, final int y) {
		final int lastY = getScrollY();
		super.scrollTo(x, y);
		// If the content is not tall enough yet, super clamps the scroll. A one-shot layout
		// listener retries the same y after the next layout pass and then removes itself. A
		// scroll to another y drops a pending retry; a layout pass's scrollTo to the current y
		// keeps it.
		if (y != lastY || y != getScrollY()) {
			removeRetryScrollListener();
		}
		if (y != getScrollY()) {
			retryScrollListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				public final void onGlobalLayout() {
					removeRetryScrollListener();
					// Calls the superclass directly so the retry does not re-enter this override
					// and register another listener.
					TowerScrollView.super.scrollTo(0, y);
					postTransitionEvent();
				}
			};
			getViewTreeObserver().addOnGlobalLayoutListener(retryScrollListener);
		}
		// Posted on every call, whether or not the target offset was reached.
		postTransitionEvent();
	}

	/**
	 * Every block with extras makes the event postable. Its extras become the event's transition
	 * when its duration value, read as a y offset, plus half the screen height lies above the
	 * bottom of a screen-tall window. Later blocks that qualify overwrite earlier ones, so the
	 * last in list order wins. The screen height comes from display metrics, not from this view.
	 * Example: screen 1920 and scroll 1000 give a bottom of 2920; a block at 1900 qualifies
	 * because 960 + 1900 = 2860 < 2920.
	 */
	final void postTransitionEvent() {
		int h = getContext().getResources().getDisplayMetrics().heightPixels;
		int bottomY = getScrollY() + h;
		TowerContentView towerFrame = (TowerContentView) findViewById(IdResources.towerFrame);
		if (towerFrame != null) {
			Tower tower = towerFrame.getTowerModel();
			boolean has_trans = false;
			TransitionEvent event = new TransitionEvent();
			event.mPosition = verticalPosition;
			for (Block block : tower.blocks) {
				if (block.hasExtras()) {
					has_trans = true;
					int y = block.duration;
					if (h / 2 + y < bottomY) {
						event.mTransition = block.extras;
					}
				}
			}
			if (has_trans) {
				EventBus.getDefault().post(event);
			}
		}

	}

	public final void refreshBlockVisibility() {
		updateBlockVisibility(false);

	}

	/**
	 * Does nothing until the window is populated. Pass one: each remembered block outside the
	 * viewport, widened by the threshold and by block.left, or every block when the parent is not
	 * selected, gets leave actions. Pass two, only when the parent is selected: blocks whose
	 * duration lies strictly inside the viewport and were not visible before get enter actions.
	 * Returns true when an entering media block in display mode 2 is found while isPlaying is
	 * false.
	 */
	public final boolean updateBlockVisibility(boolean isPlaying) {
		Logger.log(TAG, "blockVisibilityCheck(" + isPlaying + ") VerticalPos: " + this.verticalPosition + " hasPopulated?" + populated);

		boolean foundAutoplay = false;
		TowerContentView towerFrame = (TowerContentView) findViewById(IdResources.towerFrame);
		if (towerFrame != null && populated) {
			Tower tower = towerFrame.getTowerModel();
			int topY = getScrollY() - scrollThreshold;
			int h = getContext().getResources().getDisplayMetrics().heightPixels;
			int bottomY = getScrollY() + h;
			ArrayList<Block> filterOutBlocks = new ArrayList<Block>();

			// With no parent fragment the vertical counts as current.
			boolean mIsParentCurrent = parentFragment != null ? parentFragment.selected : true;
			for (Block block : visibleBlocks) {
				int y = block.duration;
				int frameHeight = block.left;
				if (mIsParentCurrent && y >= topY - frameHeight && y <= bottomY + frameHeight) {
					continue;
				} else {
					filterOutBlocks.add(block);
				}
			}

			visibleBlocks.removeAll(filterOutBlocks);

			for (Block block : filterOutBlocks) {
				for (AbstractBlockItem item : block.items) {
					if (MediaBlock.class.isInstance(item)) {
						MediaBlock media = (MediaBlock) item;
						if (parentFragment != null) {
							if (media.displayMode == 0) {
								BlockActionHandler.handleAction(this.getContext(), this, parentFragment.playback,
										media, "pause", parentFragment.getArticleId(), basePath);
							}
						}
					} else if (HtmlBlock.class.isInstance(item)) {
						HtmlBlock htmlBlock = (HtmlBlock) item;
						htmlBlock.setViewEntered(false);
					} else if (SlideShowBlock.class.isInstance(item)) {
						SlideShowBlock slideShowBlock = (SlideShowBlock) item;
						if (slideShowBlock.autoPlay) {
							slideShowBlock.stopAutoPlay();
						}
					}
				}
			}

			// update on screen blocks
			if (!mIsParentCurrent)
				return false; // Do not process incoming blocks as the vertical is not yet current

			ArrayList<Block> tempVisible = new ArrayList<Block>();
			for (Block block : tower.blocks) {
				int y = block.duration;

				if (y > topY && y < bottomY) {
					tempVisible.add(block);
				}
			}

			// Dropping blocks that are already visible makes enter actions run once per entry, not
			// on every check.
			tempVisible.removeAll(visibleBlocks);

			for (Block block : tempVisible) {
				// Blocks with popup info get enter actions only when showOnce is set.
				if (block.popupInfo == null || block.popupInfo.showOnce) {

					for (AbstractBlockItem item : block.items) {
						if (MediaBlock.class.isInstance(item)) {
							MediaBlock media = (MediaBlock) item;
							if (parentFragment != null) {
								// Media with positionMs 0 gets no enter action. Mode 4 plays on a
								// new playback from the parent; other modes use the shared
								// playback.
								if (media.positionMs != 0) {
									if (media.displayMode == 4) {
										BlockActionHandler.handleAction(this.getContext(), this,
												parentFragment.newPlayback(), media, "play",
												parentFragment.getArticleId(), basePath);
									} else {
										// There is an embedded media block on the screen.
										if (media.displayMode == 2) {
											if (isPlaying) {
												continue;
											}
											foundAutoplay = true;
										}
										// positionMs 4 and 3 allow one play per view name, tracked
										// in the parent's mediaPlayedIssues and
										// mediaPlayedVerticals sets; the name is added before play
										// is requested.
										if (media.positionMs == 4) {
											if (parentFragment.mediaPlayedIssues.contains(media.viewName)) {
												continue;
											} else
												parentFragment.mediaPlayedIssues.add(media.viewName);
										} else if (media.positionMs == 3) {
											if (parentFragment.mediaPlayedVerticals.contains(media.viewName)) {
												continue;
											} else
												parentFragment.mediaPlayedVerticals.add(media.viewName);
										}
										BlockActionHandler.handleAction(this.getContext(), this,
												parentFragment.playback, media, "play",
												parentFragment.getArticleId(), basePath);
									}
								}
							}
						} else if (HtmlBlock.class.isInstance(item)) {
							HtmlBlock htmlBlock = (HtmlBlock) item;
							htmlBlock.setViewEntered(true);
						} else if (ClickableAreaBlock.class.isInstance(item)) {
							ClickableAreaBlock armedPin = (ClickableAreaBlock) item;
							if (parentFragment != null) {
								// Clickable areas with the Visible trigger open their link as soon
								// as they enter.
								if (armedPin.triggerType == TriggerType.Visible) {
									armedPin.openLink(parentFragment.getActivity());
								}
							}
						} else if (SlideShowBlock.class.isInstance(item)) {
							SlideShowBlock slideShowBlock = (SlideShowBlock) item;
							if (slideShowBlock.autoPlay) {
								slideShowBlock.startAutoPlay();
							}
						}
					}
				}
			}
			visibleBlocks.addAll(tempVisible);

		}
		return foundAutoplay;

	}

	/**
	 * True only when the touch hits no clickable area view and no web view, and any touched image
	 * view is not opaque at that point according to CommonUtils.
	 */
	public final boolean shouldInterceptTouch(MotionEvent ev) {
		ViewGroup towerFrame = (ViewGroup) findViewById(IdResources.towerFrame);

		boolean onOpaquePart = CommonUtils.findTouchedView(towerFrame, ev, ClickableAreaView.class) == null;
		ImageView touchedImage = (ImageView) CommonUtils.findTouchedView(towerFrame, ev, ImageView.class);

		if (touchedImage != null) {
			if (CommonUtils.isTouchOpaque(touchedImage, ev)) {
				onOpaquePart = false;
			}
		}

		onOpaquePart = onOpaquePart
				&& ((WebView) CommonUtils.findTouchedView(towerFrame, ev, WebView.class) == null);
		return onOpaquePart;
	}

	public void setTOC(boolean isTOC) {
		this.tableOfContents = isTOC;
	}

	public void setCompact(boolean iscompact) {
		this.compact = iscompact;
	}

	/**
	 * Uses the display metrics and orientation taken in the constructor. Right padding equal to
	 * the right border is set only for ordinary layouts, so setTOC must be called before this.
	 */
	public final void configureLayout(IssueSize layoutSize, boolean isPackageLayout, String pBasePath, float scaleFactor) {
		this.issueSize = layoutSize;
		this.basePath = pBasePath;
		this.pageLayout = new IssueBorder(displayMetrics, orientation, issueSize.height, issueSize.width);
		scale = scaleFactor;

		if (!tableOfContents && !isPackageLayout)
			setPadding(0, 0, pageLayout.rightBorder, 0);
	}

	/**
	 * A pending scroll is applied once measuring has sized the content, then cleared; scrollTo
	 * retries by itself if the content is still too short.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (pendingScroll != -1) {
			scrollTo(0, pendingScroll);
			pendingScroll = -1;
		}
	}

	/**
	 * Any size change forces a full rebuild of the content window.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateContentWindow(true);
	}

	/**
	 * Every constructor goes through here, so the gesture detectors that onTouchEvent needs always
	 * exist. Display metrics and orientation are read once for configureLayout; verticalPosition
	 * stays -1 until it is set.
	 */
	public TowerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tapDetector = new GestureDetector(context, new TapListener(this, (byte) 0));
		scrollDetector = new GestureDetector(context, new VerticalScrollFilter(this, (byte) 0));
		setSmoothScrollingEnabled(true);
		verticalPosition = -1;
		displayMetrics = context.getResources().getDisplayMetrics();
		orientation = context.getResources().getConfiguration().orientation;
	}

	public TowerScrollView(Context context) {
		this(context, null);
	}

	public TowerScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setPendingScroll(int scroll) {
		pendingScroll = scroll;
	}

	/**
	 * Setting the same adapter again does nothing. A replaced adapter first detaches its blocks
	 * over the frame's full height. A new adapter gets any state saved while no adapter was set,
	 * scrolls to the saved offset, then attaches blocks from one view height above the offset to
	 * two below it; height 800 and scroll 1600 give 800 to 3200.
	 */
	public void setAdapter(TowerScrollAdapter adapter) {
		if (this.adapter != adapter) {
			if (this.adapter != null) {
				final TowerContentView towerFrame = (TowerContentView) findViewById(IdResources.towerFrame);
				if (towerFrame != null) {
					this.adapter.detachBlocksInRange(0, towerFrame.getHeight(), towerFrame, 0);
				}
			}
			this.adapter = adapter;
			if (adapter != null) {
				if (pendingRestoreY >= 0) {
					this.adapter.restoreState(pendingParcelable);
					scrollTo(0, pendingRestoreY);
					pendingRestoreY = -1;
					pendingParcelable = null;
					pendingClassLoader = null;
				}
				int height = getHeight();
				int scrollY = getScrollY();

				TowerContentView towerFrame = (TowerContentView) findViewById(IdResources.towerFrame);

				int newItemTop = scrollY - height;
				int newItemBot = scrollY + height * 2;

				if (towerFrame != null) {
					this.adapter.attachBlocksInRange(newItemTop, newItemBot, towerFrame, 0);
				}
			}
		}
	}

	public void setOffscreenPageLimit(int limit) {
		// Limits of 0 or less become 1; only a real change rebuilds the window.
		if (limit <= 0) {
			limit = 1;
		}
		if (limit != offscreenPageLimit) {
			offscreenPageLimit = limit;
			updateContentWindow(true);
		}
	}

	/**
	 * The window runs from offscreenPageLimit heights above the offset to offscreenPageLimit + 1
	 * heights below it. An unforced move of at most limit times the height only detaches the strip
	 * that left and attaches the strip that entered; a forced update or a larger jump rebuilds the
	 * whole window. Example: height 1000, limit 1, scroll from 500 to 800: the new window is -200
	 * to 2800 and the old one -500 to 2500, so -500 to -200 is detached and 2500 to 2800 attached.
	 */
	private void updateContentWindow(boolean forceUpdate) {
		int height = getHeight();
		int scrollY = getScrollY();
		int dy = scrollY - lastScrollY;
		int absDy = Math.abs(dy);

		int newItemTop = scrollY - offscreenPageLimit * height;
		int newItemBot = scrollY + (offscreenPageLimit + 1) * height;
		int oldItemTop = newItemTop - dy;
		int oldItemBot = newItemBot - dy;

		Logger.log(TAG, "Updating view old[" + oldItemTop + ", " + oldItemBot + "]" + " new[" + newItemTop + ", "
				+ newItemBot + "] forceUpdate?" + forceUpdate);
		TowerContentView towerFrame = (TowerContentView) findViewById(IdResources.towerFrame);
		if (towerFrame != null) {
			if (!forceUpdate && dy != 0 && absDy <= height * offscreenPageLimit) {
				if (dy > 0) { // scrolling down
					adapter.detachBlocksInRange(oldItemTop, newItemTop, towerFrame, dy);
					adapter.attachBlocksInRange(oldItemBot, newItemBot, towerFrame, dy);
				} else if (dy < 0) {
					adapter.detachBlocksInRange(newItemBot, oldItemBot, towerFrame, dy);
					adapter.attachBlocksInRange(newItemTop, oldItemTop, towerFrame, dy);
				}
			} else {
				adapter.detachBlocksInRange(newItemTop, newItemBot, towerFrame, 0);
				adapter.attachBlocksInRange(newItemTop, newItemBot, towerFrame, 0);
			}
			lastScrollY = scrollY;
		}

		// Set even when the frame is not found, which turns on visibility checks.
		populated = true;

		// A forced update re-measures with the parent's size as unspecified specs, then reruns the
		// visibility check.
		if (forceUpdate) {
			int width = 0;
			height = 0;
			ViewParent parent = getParent();
			if (parent instanceof View) {
				View v = (View) parent;
				width = v.getWidth();
				height = v.getHeight();
			}

			measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.UNSPECIFIED));

			refreshBlockVisibility();
		}
	}

	/**
	 * On reattach, rebuilds the full window around the current offset before the superclass runs.
	 */
	protected void onAttachedToWindow() {
		if (adapter != null) {
			TowerContentView towerFrame = (TowerContentView) findViewById(IdResources.towerFrame);
			if (towerFrame != null) {
				int height = getHeight();
				int scrollY = getScrollY();
				final int newItemTop = scrollY - offscreenPageLimit * height;
				final int newItemBot = scrollY + (offscreenPageLimit + 1) * height;
				adapter.detachBlocksInRange(newItemTop, newItemBot, towerFrame, 0);
				adapter.attachBlocksInRange(newItemTop, newItemBot, towerFrame, 0);
			}
		}
		super.onAttachedToWindow();
	}

	protected void onDetachedFromWindow() {
		if (adapter != null) {
			TowerContentView towerFrame = (TowerContentView) findViewById(IdResources.towerFrame);
			if (towerFrame != null) {
				adapter.detachBlocksInRange(0, 0, towerFrame, 0);
			}
		}
		super.onDetachedFromWindow();
	}

	/**
	 * When the superclass layout moves the scroll offset, for example by clamping to shorter
	 * content, the block window is updated and the frame is laid out again at its measured size.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int oldScrollY = getScrollY();
		super.onLayout(changed, left, top, right, bottom);

		final int newScrollY = getScrollY();

		if (oldScrollY != newScrollY) {
			updateContentWindow(false);

			// Force the child towerframe to re-layout in the new configuration
			TowerContentView towerFrame = (TowerContentView) findViewById(IdResources.towerFrame);
			if (towerFrame != null) {
				towerFrame.layout(towerFrame.getLeft(), towerFrame.getTop(),
						towerFrame.getLeft() + towerFrame.getMeasuredWidth(),
						towerFrame.getTop() + towerFrame.getMeasuredHeight());
			}
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.scrollPosition = getScrollY();
		// Without an adapter, childState stays null.
		if (adapter != null) {
			ss.childState = adapter.saveState();
		}
		ss.visibility = this.getVisibility();
		return ss;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			SavedState ss = (SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());
			if (adapter != null) {
				adapter.restoreState(ss.childState);
				scrollTo(0, ss.scrollPosition);
			} else {
				pendingRestoreY = ss.scrollPosition;
				pendingParcelable = ss.childState;
				pendingClassLoader = ss.classLoader;
			}
			setVisibility(ss.visibility);
		}
	}

	/**
	 * Uses the same parcel layout as the top-level saved-state class: int offset, nested
	 * parcelable, int visibility after the base state; reads and writes must keep this order.
	 */
	public static class SavedState extends View.BaseSavedState {

		int scrollPosition;
		Parcelable childState;
		ClassLoader classLoader;
		int visibility;

		public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat
				.newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
					public SavedState createFromParcel(Parcel in, ClassLoader loader) {
						return new SavedState(in, loader);
					}

					public SavedState[] newArray(int size) {
						return new SavedState[size];
					}
				});

		SavedState(Parcel in, ClassLoader loader) {
			super(in);
			// Falls back to this class's loader so readParcelable can rebuild the adapter's state.
			if (loader == null) {
				loader = getClass().getClassLoader();
			}
			this.scrollPosition = in.readInt();
			this.childState = in.readParcelable(loader);
			this.visibility = in.readInt();
			classLoader = loader;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(this.scrollPosition);
			out.writeParcelable(this.childState, flags);
			out.writeInt(this.visibility);
		}

		public String toString() {
			return "TowerScrollView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " position="
					+ this.scrollPosition + "}";
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}
	}

}
