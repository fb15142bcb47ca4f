/*
 * Static helpers for parsing comma-separated RGB strings and a fractional alpha into ARGB ints,
 * hit-testing a touch against a view tree and a bitmap's transparent pixels, sorting a touch into
 * edge regions, deleting directory trees, closing streams without errors, and writing a nullable
 * enum to a Parcel. The methods share no state, and only parseColorWithAlpha calls the others
 * (parseAlpha and parseColor).
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class CommonUtils {
    /**
     * Expects at least three comma-separated decimal integers, as in "255,128,0". Color.rgb gives
     * an opaque result, while null or empty input gives 0, which is black with zero alpha.
     */
    public static int parseColor(String colorStr) {
        if (colorStr == null || colorStr.isEmpty()) {
            return 0x000000;
        }
        String[] components = colorStr.split(",");
        return Color.rgb(Integer.valueOf(components[0]), Integer.valueOf(components[1]), Integer.valueOf(components[2]));
    }

    /**
     * Reads the alpha as a fraction, so "0.5" gives 127.5, truncated to 127, and "1" gives 255.
     * Null, empty or unparseable text falls back to fully opaque 0xFF.
     */
    private static int parseAlpha(String alphaStr) {
        if (alphaStr == null || alphaStr.isEmpty()) {
            return 0xFF;
        }
        int alpha = 0xFF;
        try {
            alpha = (int) (Float.valueOf(alphaStr) * 255) & 0xFF;
        } catch (NumberFormatException e) {
        }

        return alpha;
    }

    public static int parseColorWithAlpha(String alpha, String color) {
        int colorAlpha = parseAlpha(alpha);
        // The mask keeps the RGB bits and replaces parseColor's 0xFF alpha: alpha "0.5" gives the
        // mask 0x7FFFFFFF, so "255,0,0" (0xFFFF0000) becomes 0x7FFF0000. An empty color stays 0
        // whatever the alpha.
        return (colorAlpha << 24 | 0xFFFFFF) & parseColor(color);
    }

    /**
     * Searches depth-first and returns the first visible view of the given class whose on-screen
     * bounds contain the raw touch point. A matching view is not searched further, and other view
     * groups are searched recursively. Returns null if nothing matches or the parent is not
     * VISIBLE.
     */
    public static <T extends View> T findTouchedView(ViewGroup parent, MotionEvent event, Class<T> screenClass) {
        if (parent == null || parent.getVisibility() != View.VISIBLE) {
            return null;
        }

        // Children are walked from last to first, so views drawn on top are tested before the
        // views beneath them.
        for (int i = parent.getChildCount() - 1; i >= 0; --i) {
            View v = parent.getChildAt(i);
            if (v == null || v.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (screenClass.isInstance(v)) {
                int[] pos = new int[2];
                v.getLocationOnScreen(pos);
                Rect r = new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight());
                if (r.contains((int) event.getRawX(), (int) event.getRawY())) {
                    return screenClass.cast(v);
                }
            } else if (ViewGroup.class.isInstance(v)) {
                T vc = findTouchedView((ViewGroup) v, event, screenClass);
                if (vc != null) {
                    return vc;
                }
            }
        }
        return null;
    }

    /**
     * Returns false only when the touched pixel of a BitmapDrawable with an alpha channel is fully
     * transparent. Every other drawable counts as opaque.
     */
    public static boolean isTouchOpaque(ImageView imageView, MotionEvent event) {
        Drawable d = imageView.getDrawable();
        if (!BitmapDrawable.class.isInstance(d)) {
            return true;
        }

        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        if (bitmap.hasAlpha()) {
            int[] p = new int[2];
            imageView.getLocationOnScreen(p);
            float x = event.getRawX() - p[0];
            float y = event.getRawY() - p[1];
            // One scale from the width ratio is used for both axes. For example, a 200 px wide
            // view showing a 100 px bitmap gives scale 2, so a touch 50 px from the left maps to
            // bitmap column 25.
            float scale = (float) imageView.getWidth() / bitmap.getWidth();
            // Clamping keeps getPixel inside the bitmap when the touch lands on the view's edge or
            // outside the scaled image.
            int bx = Math.min(bitmap.getWidth() - 1, Math.max(0, Math.round(x / scale)));
            int by = Math.min(bitmap.getHeight() - 1, Math.max(0, Math.round(y / scale)));
            return Color.alpha(bitmap.getPixel(bx, by)) != 0;
        }
        return true;
    }

    /**
     * Returns 1 for the left margin, 4 for the right margin, 2 for the top margin and 0 otherwise.
     * Left and right are tested first, so a top-left corner touch returns 1.
     */
    public static int getTouchRegion(MotionEvent event, DisplayMetrics display, float marginInDP, IssueBorder screen, boolean isPortrait) {
        // Converts the margin from dp to pixels. With 20 dp at density 2 this is 40 px, so on a
        // 1024 px app width x > 984 returns 4.
        float xInDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginInDP, display);
        int screenSize = Math.max(screen.portraitWidth, screen.landscapeWidth);
        int borderPadding = Math.max(screen.portraitBorder, screen.landscapeBorder);
        int appSize = screen.landscapeWidth;
        // Width no greater than height is treated as portrait, which picks the portrait app width.
        if (display.widthPixels <= display.heightPixels) {
            appSize = screen.portraitWidth;
        }
        float x = event.getX();
        float y = event.getY();
        // When the app is narrower than the screen in landscape, x is shifted by the border
        // padding so it is measured from the app's left edge.
        if (appSize < screenSize && !isPortrait) {
            x -= borderPadding;
        }
        if (x < xInDP) {
            return 1;
        } else if (x > appSize - xInDP) {
            return 4;
        }
        if (y < xInDP) {
            return 2;
        }
        return 0;
    }

    /**
     * Deletes children before their directory, because a non-empty directory cannot be deleted. It
     * stops and returns false at the first child that fails, leaving the rest in place. A plain
     * file is deleted directly.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        Logger.info("DeleteDir", "DeleteDir: " + dir.toString());
        return dir.delete();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void closeQuietly(Closeable closeable) {
        // A null closeable is ignored, and any IOException from close is swallowed.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Writes a marker byte, 1 followed by the constant name or 0 for null, so the reader must read
     * the byte first and read a string only when it is 1.
     */
    public static void writeEnum(Enum<?> e, Parcel dest) {
        if (e != null) {
            dest.writeByte((byte)1);
            dest.writeString(e.name());
        } else {
            dest.writeByte((byte)0);
        }
    }
}
