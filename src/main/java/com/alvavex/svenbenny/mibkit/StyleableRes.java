package com.alvavex.svenbenny.mibkit;

/**
 * Styleable arrays of the mibkit indicator views. aapt sorts each array by attr id, and the views
 * read it with fixed indices, so the attr ids are pinned in res/values/public.xml.
 */
public final class StyleableRes
{
  /**
   * The same array objects as in R, so they follow R's attr order.
   */
  public static final int[] SlideShowPageIndicator = R.styleable.SlideShowPageIndicator;
  public static final int[] DeckViewSlideIndicator = R.styleable.DeckViewSlideIndicator;
  public static final int[] RectPageIndicator = R.styleable.RectPageIndicator;
}
