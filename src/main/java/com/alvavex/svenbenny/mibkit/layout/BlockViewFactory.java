/*
 * Builds the Android views for one layout block and inserts them into a parent group, starting at
 * a given child index where -1 means append. A block with no items becomes a solid coloured view
 * or a height-only spacer. A block with popup info is skipped when modal, or else wrapped in an
 * InlinePopupView that then becomes the parent for its item views. A block whose content is larger
 * than its padded frame, or whose scale is above 1, becomes one zoomable OverlayView showing its
 * first image; any other block gets one view per item, with clickable areas and inline media
 * raised to the top afterwards. Images load through the universal image loader, and overlay taps
 * are posted as events on the default EventBus.
 */
package com.alvavex.svenbenny.mibkit.layout;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.mibkit.BoolResources;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.events.SingleTapEvent;
import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.PresentationMode;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.views.InlinePopupView;
import com.alvavex.svenbenny.mibkit.views.OverlayView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

public class BlockViewFactory {
    /**
     * Log tag for the error logged when a pannable block has no image.
     */
    private static String TAG = BlockViewFactory.class.getSimpleName();

    // Creates the views for a block, adds them to the given group and returns them.
    public static List<View> createBlockViews(final Context context, ViewGroup viewGroup, Block block, FrameLayout.LayoutParams layoutParams, float fitToScreenScale, DisplayImageOptions options, IssueBorder issueBorder) {
        // An index of -1 makes ViewGroup.addView append each view after the existing children.
        return createBlockViews(context,viewGroup,block,layoutParams,fitToScreenScale,options,issueBorder,-1);
    }

    /**
     * Returns the created views in insertion order. It returns an empty list for a modal block,
     * and only the popup container when the block is anchored in an inline popup. The index is
     * advanced after each insert so later items land after earlier ones.
     */
    public static List<View> createBlockViews(final Context context, ViewGroup viewGroup, Block block, FrameLayout.LayoutParams layoutParams, float fitToScreenScale, DisplayImageOptions options, IssueBorder issueBorder, int index) {
        ArrayList<AbstractBlockItem> blockItems = block.items;
        List<View> blockViews = new ArrayList<View>();
        if (blockItems.isEmpty()) {
            // Color.alpha reads the top byte of block.animationDuration; a zero alpha counts as no
            // colour, so the block becomes a spacer instead.
            if (Color.alpha(block.animationDuration) != 0) {
                // Block is a solid view
                View solidView = new View(context);
                solidView.setBackgroundColor(block.animationDuration);
                FrameLayout.LayoutParams myLayoutParams = layoutParams;
                viewGroup.addView(solidView, index, myLayoutParams);
                blockViews.add(solidView);
            } else {
                // Space filler view (doesn't have content, only height)
                Space spacer = new Space(context);
                // The spacer wraps its width and takes its height from block.left. Only the
                // caller's top margin is copied, so the spacer reserves vertical space without a
                // horizontal offset.
                FrameLayout.LayoutParams spacerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, block.left);
                spacerParams.setMargins(0, layoutParams.topMargin, 0, 0);
                viewGroup.addView(spacer, index, spacerParams);
                blockViews.add(spacer);
            }
        } else {
            boolean anchored = false;
            if (block.popupInfo != null) {
                if (block.popupInfo.type == PresentationMode.MODAL) {
                    // modal blocks are not laid out inline
                    return blockViews;
                }
                FrameLayout.LayoutParams inlinePopupLayoutParams = layoutParams;
                InlinePopupView inlinePopup = new InlinePopupView(context);
                // A popup whose showOnce is false starts hidden (GONE).
                if ((block.popupInfo != null) && !block.popupInfo.showOnce) {
                    inlinePopup.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(block.name)) {
                    // The id is a positive hash of the block name, so the view can be looked up by
                    // id. Several views of the same block may receive the same id.
                    inlinePopup.setId(BlockLayoutUtils.positiveHash(block.name));
                }
                viewGroup.addView(inlinePopup, index, inlinePopupLayoutParams);
                // From here the popup is the parent, so item views are nested inside it. The index
                // resets to -1 because the popup starts empty. Anchored children have their
                // margins zeroed or made relative, since the popup already carries the block's
                // position.
                viewGroup = inlinePopup;
                blockViews.add(viewGroup);
                anchored = true;
                index = -1;
            }
            boolean processedAsPannableBlock = false;
            // A block is treated as pannable when its content is wider or taller than its padded
            // frame, or when the max zoom is above 1. In that case it shows a single
            // zoomable image instead of its items.
            if ((block.cornerRadius > (block.top - block.paddingLeft - block.paddingRight)) || (block.opacity > (block.left - block.paddingTop - block.paddingBottom)) || (block.scale > 1.0f)) {
                processedAsPannableBlock = true;
                final OverlayView overlay = new OverlayView(context);
                if (!TextUtils.isEmpty(block.name)) {
                    overlay.setId(BlockLayoutUtils.positiveHash(block.name));
                }
                // A copy of the caller's params is made, so zeroing margins does not change the
                // caller's object.
                FrameLayout.LayoutParams overlayLayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
                if (anchored) {
                    overlayLayoutParams.topMargin = 0;
                    overlayLayoutParams.leftMargin = 0;
                }
                overlay.setLayoutParams(overlayLayoutParams);
                Uri imageUri = null;
                boolean hasImage = false;
                // Only the first ImageBlock is used; all other items of a pannable block get no
                // view.
                for (AbstractBlockItem con : blockItems) {
                    if (ImageBlock.class.isInstance(con)) {
                        imageUri = con.getUri();
                        hasImage = true;
                        break;
                    }
                }
                // Without an image nothing is added for the block, apart from a popup container if
                // there is one.
                if (!hasImage || (imageUri == null)) {
                    Logger.error(TAG, "uri is null, Panning/Zoom blocks must contain a image");
                } else {
                    ImageLoader.getInstance().displayImage(imageUri.toString(), overlay, options);
                    {
                        overlay.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Returning true consumes the long press, so the click listener
                                // does not also fire for it.
                                EventBus.getDefault().post(new LongPressEvent());
                                return true;
                            }
                        });
                        overlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventBus.getDefault().post(new SingleTapEvent());
                            }
                        });
                    }
                    // Spreading applies only when the block's scale is above 1; a block that is
                    // pannable only because of oversized content uses the fit scale for both zoom
                    // limits.
                    boolean spreadView = (block.scale > 1.0f) ? true : false;
                    // Example: cornerRadius 1200 with rotation 600 gives 2.0, and opacity 900 with
                    // delay 600 gives 1.5. The smaller value, 1.5, is kept so the content fits in
                    // both directions.
                    float widthScale = (float) block.cornerRadius / block.rotation;
                    float heightScale = (float) block.opacity / block.delay;
                    float scaleToFitContraints = (widthScale < heightScale) ? widthScale : heightScale;
                    // A zero divisor with a non-zero numerator yields infinity, which is replaced
                    // by 1.
                    if (Float.isInfinite(scaleToFitContraints)) {
                        scaleToFitContraints = 1.0f;
                    }
                    // Without spreading, the minimum and maximum zoom both equal the fit scale, so
                    // the zoom cannot change.
                    float minScale = spreadView ? 1.0f : scaleToFitContraints;
                    if (spreadView) {
                        // Example: cornerRadius 1000, scale 2, and a 500-wide layout give a
                        // width ratio of 4. Max zoom is the smaller of the width and height
                        // ratios.
                        float widthRatio = (float) block.cornerRadius * block.scale / (float) layoutParams.width;
                        float heightRatio = (float) block.opacity * block.scale / (float) layoutParams.height;
                        float maxZoom = (widthRatio < heightRatio) ? widthRatio : heightRatio;
                        overlay.setMaxZoom(maxZoom);
                    } else {
                        overlay.setMaxZoom(scaleToFitContraints);
                    }
                    overlay.setMinZoom(minScale);
                    // Example: shadowSize 300 over cornerRadius 1200 gives 0.25. Both ratios go to
                    // setZoom along with the starting zoom, which is the fit scale when spreading
                    // and the caller's fitToScreenScale otherwise.
                    float cornerRadiusRatio = (float) block.shadowSize / (float) block.cornerRadius;
                    float opacityRatio = (float) block.shadowOffset / (float) block.opacity;
                    overlay.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    overlay.setZoom((spreadView ? scaleToFitContraints : fitToScreenScale), cornerRadiusRatio, opacityRatio);
                    if (Color.alpha(block.animationDuration) != 0) {
                        overlay.setBackgroundColor(block.animationDuration);
                    }
                    // No params are passed here, so the overlay keeps the params set on it
                    // earlier.
                    viewGroup.addView(overlay, index);
                    blockViews.add(overlay);
                }
            }
            if (!processedAsPannableBlock) {
                // Clickable and inline media views are collected so they can be raised above the
                // other views once all items are added.
                ArrayList<View> clickableAreas = new ArrayList<View>();
                ArrayList<View> mmediaAreas = new ArrayList<View>();
                // The background view is added before the items, so it sits behind them. The index
                // only advances when it is non-negative, because -1 must stay -1 to keep
                // appending.
                if (Color.alpha(block.animationDuration) != 0) {
                    View view = new View(context);
                    view.setBackgroundColor(block.animationDuration);
                    FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
                    if (anchored) {
                        bgLayoutParams.topMargin = 0;
                        bgLayoutParams.leftMargin = 0;
                    }
                    viewGroup.addView(view, index, bgLayoutParams);
                    blockViews.add(view);
                    if (index >= 0) {
                        index++;
                    }
                }
                for (AbstractBlockItem contentItem : blockItems) {
                    int childCount = index;
                    // Clamping to the current child count keeps addView from failing on an index
                    // past the end; -1 passes through unchanged. Example: index 7 in a group of 5
                    // children becomes 5.
                    childCount = Math.min(childCount, viewGroup.getChildCount());
                    if (ImageBlock.class.isInstance(contentItem)) {
                        ImageView view = ((ImageBlock) contentItem).createImageView(context);
                        FrameLayout.LayoutParams smlayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
                        if (anchored) {
                            smlayoutParams.topMargin = 0;
                            smlayoutParams.leftMargin = 0;
                        } else if (!TextUtils.isEmpty(block.name)) {
                            view.setId(BlockLayoutUtils.positiveHash(block.name));
                        }
                        viewGroup.addView(view, childCount, smlayoutParams);
                        blockViews.add(view);
                        // FIT_XY stretches the image to exactly the block's width and height.
                        view.setScaleType(ImageView.ScaleType.FIT_XY);
                        ImageLoader.getInstance().displayImage(contentItem.getUri().toString(), view, options);
                    } else if (MediaBlock.class.isInstance(contentItem)) {
                        MediaBlock mediaBlock = (MediaBlock) contentItem;
                        // only media shown inline gets a view here
                        if (mediaBlock.displayMode == 0) {
                            View view = ((MediaBlock) contentItem).createView(context);
                            FrameLayout.LayoutParams smlayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
                            // Height comes from marginX and width from marginY. Inside a popup,
                            // width and height become the absolute offsets; otherwise they are
                            // added to the block's own margins.
                            smlayoutParams.height = mediaBlock.marginX;
                            smlayoutParams.width = mediaBlock.marginY;
                            if (anchored) {
                                smlayoutParams.leftMargin = mediaBlock.width;
                                smlayoutParams.topMargin = mediaBlock.height;
                            } else {
                                smlayoutParams.leftMargin += mediaBlock.width;
                                smlayoutParams.topMargin += mediaBlock.height;
                            }
                            // A view can have only one parent, and addView throws if the view
                            // already has one, so it is detached first.
                            if (view.getParent() != null)
                                ((ViewGroup) view.getParent()).removeView(view);
                            viewGroup.addView(view, childCount, smlayoutParams);
                            blockViews.add(view);
                            mmediaAreas.add(view);
                        }
                    } else if (ClickableAreaBlock.class.isInstance(contentItem)) {
                        ClickableAreaBlock clickableAreaBlock = (ClickableAreaBlock) contentItem;
                        View link = clickableAreaBlock.createView(context);
                        FrameLayout.LayoutParams smlayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
                        // The area is sized and offset by its own fields; outside a popup the
                        // offset is relative to the block's margins.
                        smlayoutParams.height = clickableAreaBlock.height;
                        smlayoutParams.width = clickableAreaBlock.width;
                        if (anchored) {
                            smlayoutParams.leftMargin = clickableAreaBlock.positionX;
                            smlayoutParams.topMargin = clickableAreaBlock.positionY;
                        } else {
                            smlayoutParams.leftMargin += clickableAreaBlock.positionX;
                            smlayoutParams.topMargin += clickableAreaBlock.positionY;
                            if (!TextUtils.isEmpty(block.name)) {
                                link.setId(BlockLayoutUtils.positiveHash(block.name));
                            }
                        }
                        viewGroup.addView(link, childCount, smlayoutParams);
                        blockViews.add(link);
                        clickableAreas.add(link);
                    } else if (SlideShowBlock.class.isInstance(contentItem)) {
                        SlideShowBlock slideShowBlock = (SlideShowBlock) contentItem;
                        View view = slideShowBlock.createView(context);
                        FrameLayout.LayoutParams smlayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
                        if (anchored) {
                            smlayoutParams.topMargin = 0;
                            smlayoutParams.leftMargin = 0;
                        } else {
                            if (!TextUtils.isEmpty(block.name)) {
                                view.setId(BlockLayoutUtils.positiveHash(block.name));
                            }
                        }

                        viewGroup.addView(view, childCount, smlayoutParams);
                        blockViews.add(view);
                    } else if (HtmlBlock.class.isInstance(contentItem)) {
                        FrameLayout.LayoutParams smlayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
                        if (context.getResources().getBoolean(BoolResources.use_em_fullscreen_html_handling)) {
                            if (!anchored && issueBorder != null) {
                                // Example: a 1000 by 760 block gives 760000, which equals 0.95
                                // times a 1000 by 800 border (800000), so it qualifies. The flag
                                // is set before the view is created below, so creation can take it
                                // into account.
                                double blockSize = smlayoutParams.height * smlayoutParams.width;
                                // if this item covers 95% of the issue we deem it to be intended for full screen
                                if (blockSize >= .95 * issueBorder.height * issueBorder.width) {
                                    ((HtmlBlock) contentItem).safeZoneActive = true;
                                }
                            }
                        }
                        View view = contentItem.createView(context);
                        if (anchored) {
                            smlayoutParams.topMargin = 0;
                            smlayoutParams.leftMargin = 0;
                        } else if (!TextUtils.isEmpty(block.name)) {
                            view.setId(BlockLayoutUtils.positiveHash(block.name));
                        }
                        viewGroup.addView(view, childCount, smlayoutParams);
                        blockViews.add(view);
                    } else {
                        View view = contentItem.createView(context);
                        FrameLayout.LayoutParams smlayoutParams = new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
                        // Items of any other type wrap their content but keep the block's margins.
                        smlayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        smlayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        if (!anchored && !TextUtils.isEmpty(block.name)) {
                            view.setId(BlockLayoutUtils.positiveHash(block.name));
                        }
                        viewGroup.addView(view, childCount, smlayoutParams);
                        blockViews.add(view);
                    }

                    // The next item is inserted right after this one; with -1 it keeps appending.
                    index = childCount;
                    if (index >= 0) {
                        index++;
                    }
                }
                // bringToFront moves a view to the end of the child order, so it is drawn on top.
                // Media are raised after clickable areas, which leaves media above them.
                for (View each : clickableAreas) {
                    each.bringToFront();
                }
                for (View view : mmediaAreas) {
                    view.bringToFront();
                }
                if (Logger.debugMode) {
                    if (block.hasExtras()) {
                        View view = new View(context);
                        FrameLayout.LayoutParams smlayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        smlayoutParams.setMargins(0, layoutParams.topMargin, 0, 0);
                        view.setBackgroundColor(Color.BLUE);
                        viewGroup.addView(view, index, smlayoutParams);
                        blockViews.add(view);
                    }
                }
                if (anchored) {
                    // The item views already live inside the popup, so only the popup container is
                    // returned.
                    blockViews = new ArrayList<View>();
                    blockViews.add(viewGroup);
                }
            }
        }
        return blockViews;
    }
}
