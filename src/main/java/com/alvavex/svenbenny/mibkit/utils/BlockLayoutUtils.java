package com.alvavex.svenbenny.mibkit.utils;

import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.model.Block;

/**
 * Block measurement and layout helpers.
 */
public final class BlockLayoutUtils {

    /**
     * Converts a block's frame relative to the current border into an
     * Android FrameLayout.LayoutParams configuration.
     */
    public static FrameLayout.LayoutParams buildLayoutParams(Block contentBlock, IssueBorder border) {
        // A null block yields null params, so callers must check before adding a view.
        if (contentBlock == null) {
            return null;
        }

        int width = 0;
        int height = 0;
        int leftMargin = 0;
        int topMargin = 0;

        // With no start edge the block is placed at x 0 with its full width.
        if (contentBlock.startEdge != null) {
            switch (contentBlock.startEdge) {
                case LEFT: {
                    leftMargin = border.side + contentBlock.paddingLeft;
                    width = contentBlock.top - contentBlock.paddingLeft;
                    break;
                }
                case RIGHT: {
                    // Measured from the far side: with size 1000, side 100 and top 300, the
                    // left margin is 600.
                    leftMargin = border.size - border.side - contentBlock.top;
                    width = contentBlock.top - contentBlock.paddingRight;
                    break;
                }
                case OUTER_LEFT: {
                    leftMargin = contentBlock.paddingLeft;
                    width = contentBlock.top - contentBlock.paddingLeft;
                    break;
                }
                case OUTER_RIGHT: {
                    leftMargin = border.size - contentBlock.top;
                    width = contentBlock.top - contentBlock.paddingRight;
                    break;
                }
            }
        } else {
            width = contentBlock.top;
        }

        // The vertical axis mirrors the horizontal one, with the block's left field as the height
        // source.
        if (contentBlock.endEdge != null) {
            switch (contentBlock.endEdge) {
                case TOP: {
                    topMargin = border.top + contentBlock.paddingTop;
                    height = contentBlock.left - contentBlock.paddingTop;
                    break;
                }
                case BOTTOM: {
                    // With size 1000, top 50 and left 200, the top margin is 750.
                    topMargin = border.size - border.top - contentBlock.left;
                    height = contentBlock.left - contentBlock.paddingBottom;
                    break;
                }
                case OUTER_TOP: {
                    topMargin = contentBlock.paddingTop;
                    height = contentBlock.left - contentBlock.paddingTop;
                    break;
                }
                case OUTER_BOTTOM: {
                    topMargin = border.size - contentBlock.left;
                    height = contentBlock.left - contentBlock.paddingBottom;
                    break;
                }
            }
        } else {
            height = contentBlock.left;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // Right and bottom margins stay 0; only the top-left corner positions the block.
        params.setMargins(leftMargin, topMargin, 0, 0);
        return params;
    }

    /**
     * Returns the absolute value of the name's hash code, used as a view id.
     */
    public static int positiveHash(String name) {
        // Integer.MIN_VALUE stays negative after negation, so the result is not always positive.
        int hash = name.hashCode();
        return hash < 0 ? -hash : hash;
    }

    /**
     * Computes the scale factor to apply to an issue content for the current screen.
     */
    public static float computeScale(DisplayMetrics metrics, IssueSize issueSize) {
        // The shorter screen side is matched to the issue width and the longer to the height, so
        // the result does not depend on orientation.
        float screenBestSide = metrics.widthPixels < metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        float screenWorstSide = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
        float scaleByWidth = screenBestSide / issueSize.width;
        float scaleByHeight = screenWorstSide / issueSize.height;
        // The smaller ratio keeps the whole issue on screen: a 768x1024 issue on a 1080x1920
        // screen gives min(1.406, 1.875) = 1.406.
        float scale = scaleByWidth < scaleByHeight ? scaleByWidth : scaleByHeight;
        // Values within 1% of 1 snap to exactly 1.0 to avoid resampling near-native content.
        if (scale > 0.99f && scale < 1.01f) {
            scale = 1.0f;
        }
        return scale;
    }
}
