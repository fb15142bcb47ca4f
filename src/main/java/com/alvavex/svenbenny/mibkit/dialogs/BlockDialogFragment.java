/*
 * Builds a dialog that draws one Block's items inside a FrameLayout. newInstance packs the Block
 * and its padding, size and popup flags into the argument Bundle. onCreateView reads the Block
 * back and adds a view for each item. Image and plain items are sized by getSize, and clickable
 * areas keep their own position and size and sit above the rest. onCreate and onCreateView both
 * read those arguments, so the fragment has to be created through newInstance.
 */
package com.alvavex.svenbenny.mibkit.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.EdgePosition;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog fragment that shows a block item on top of the issue view. It receives the blocks model
 * and the wanted position and size. A click outside of the blocks bounds closes the dialog.
 */
public final class BlockDialogFragment extends DialogFragment {

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param block      {@link Block} model to show in this dialog.
     * @param dualLayout boolean stored as the dual layout flag of this dialog.
     * @return A new instance of fragment BlockDialogFragment.
     */
    public static BlockDialogFragment newInstance(final Block block, final boolean dualLayout) {
        BlockDialogFragment fragment = new BlockDialogFragment();
        Bundle args = new Bundle();
        args.putString("id", block.name);
        args.putInt("margin-left", block.paddingLeft);
        args.putInt("margin-top", block.paddingTop);
        args.putInt("margin-right", block.paddingRight);
        args.putInt("margin-bottom", block.paddingBottom);
        // The "height" key gets block.left and the "width" key gets block.top; onCreateView
        // multiplies these two to get the block area.
        args.putInt("height", block.left);
        args.putInt("width", block.top);
        args.putString("path", block.popupInfo.linkUrl);
        args.putBoolean("centered", block.popupInfo.closeOnTap);
        args.putBoolean("closebox-enabled", block.popupInfo.autoClose);
        args.putBoolean("initially-visible", block.popupInfo.showOnce);
        // The whole Block is stored as a Parcelable because onCreateView rebuilds its item views
        // from it.
        args.putParcelable("block", block);
        args.putBoolean("dual-layout", dualLayout);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only runs on recreation. If the stored dual-layout flag is set, the dialog is dismissed
        // instead of being shown again.
        if (savedInstanceState != null && getArguments() != null
                && getArguments().getBoolean("dual-layout", false)) {
            // The allowing-state-loss variant skips the check that makes dismiss throw once the
            // activity state has been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Relies on the arguments set in newInstance; without them getArguments() is null and this
        // line throws.
        Block block = getArguments().getParcelable("block");
        FrameLayout layout = new FrameLayout(getActivity());

        List<View> foregroundViews = new ArrayList<View>();
        for (AbstractBlockItem blockItem : block.items) {
            if (ImageBlock.class.isInstance(blockItem)) {
                ImageBlock imageBlockItem = (ImageBlock) blockItem;
                ImageView imageView = imageBlockItem.createImageView(getActivity());
                // Image items fill the block: the width is block.top and the height is block.left,
                // each reduced by the margin on the aligned edge.
                ViewGroup.LayoutParams iLayoutParams = new FrameLayout.LayoutParams(
                        getSize(block, block.top, true),
                        getSize(block, block.left, false)
                );
                // addView throws IllegalStateException for a view that already has a parent, so
                // the view is detached first; the other item kinds use the same guard.
                if (imageView.getParent() != null) {
                    ((ViewGroup) imageView.getParent()).removeView(imageView);
                }
                layout.addView(imageView, iLayoutParams);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Universal Image Loader fetches the item's URI and sets the bitmap on the view
                // asynchronously; FIT_XY stretches the image to the layout size without keeping
                // its aspect ratio.
                ImageLoader.getInstance().displayImage(blockItem.getUri().toString(),
                        imageView);
            } else if (ClickableAreaBlock.class.isInstance(blockItem)) {
                ClickableAreaBlock areaBlockItem = (ClickableAreaBlock) blockItem;
                View view = areaBlockItem.createView(getActivity());
                // Clickable areas keep their own width and height, and leftMargin and topMargin
                // place them relative to the FrameLayout's top-left corner.
                FrameLayout.LayoutParams aLayoutParams = new FrameLayout.LayoutParams(areaBlockItem.width, areaBlockItem.height);
                aLayoutParams.leftMargin = areaBlockItem.positionX;
                aLayoutParams.topMargin = areaBlockItem.positionY;
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                layout.addView(view, aLayoutParams);

                foregroundViews.add(view);
            } else {
                View view = blockItem.createView(getActivity());
                ViewGroup.LayoutParams iLayoutParams = new FrameLayout.LayoutParams(
                        getSize(block, block.top, true),
                        getSize(block, block.left, false)
                );
                view.setLayoutParams(iLayoutParams);
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                layout.addView(view);
            }

        }

        // Bring clickable areas to the front.
        for (View foregroundView : foregroundViews) {
            // bringToFront moves each area to the end of the child list, so it draws over image
            // views added after it and gets touches before them.
            foregroundView.bringToFront();
        }

        // block.animationDuration is used as an ARGB colour; a fully transparent value (alpha 0)
        // leaves the default background in place.
        if (Color.alpha(block.animationDuration) != 0) {
            layout.setBackgroundColor(block.animationDuration);
        }
        if (getDialog() != null) {
            // getDialog() is null when the fragment is not shown as a dialog, so touch-outside
            // cancelling is set only when a dialog exists.
            getDialog().setCanceledOnTouchOutside(true);
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenSize = displayMetrics.widthPixels * displayMetrics.heightPixels;
        int blockSize = getArguments().getInt("width", 0)
                * getArguments().getInt("height", 0);
        // Tap-to-dismiss on the block itself is added only when the block covers more than half
        // the screen area. Example: a 1080×1920 screen gives 2073600, and half of that is 1036800;
        // a 1000×1200 block (1200000) gets the listener, while an 800×1000 block (800000) does not
        // and can only be closed by touching outside it.
        if (screenSize / 2 < blockSize) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dismissAllowingStateLoss();
                }
            });
        }

        return layout;
    }

    /**
     * Reduces the given size by the margin on the side the block is aligned to.
     */
    private static int getSize(final Block block, final int size, final boolean horizontal) {
        // Example: size 300 with startEdge RIGHT and paddingRight 20 gives 280, and a null edge
        // leaves 300 unchanged. Any start edge other than RIGHT subtracts paddingLeft, and any end
        // edge other than BOTTOM subtracts paddingTop.
        int result = size;
        if (horizontal) {
            if (block.startEdge != null) {
                if (block.startEdge == EdgePosition.RIGHT) {
                    result -= block.paddingRight;
                } else {
                    result -= block.paddingLeft;
                }
            }
        } else {
            if (block.endEdge != null) {
                if (block.endEdge == EdgePosition.BOTTOM) {
                    result -= block.paddingBottom;
                } else {
                    result -= block.paddingTop;
                }
            }
        }
        return result;
    }
}
