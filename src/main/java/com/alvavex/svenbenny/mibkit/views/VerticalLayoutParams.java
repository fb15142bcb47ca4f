package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Layout parameters for views in our list
 */
public final class VerticalLayoutParams extends ViewGroup.LayoutParams {

  /**
   * Gravity setting read from the layout attributes
   */
  public int gravity;

  /**
   * Defaults to 0 when it is not set.
   */
  float weight = 0.f;

  /**
   * Boolean denoting whether IsDecor property is set
   */
  public boolean isDecor;

  /**
   * Indicates whether this view needs to be measured
   */
  boolean needsMeasure;

  /**
   * Index used for ordering the children
   */
  int childIndex;

  int childCount;

  /**
   * Default constructor
   */
  public VerticalLayoutParams() {
    // Fills the parent in both directions.
    super(FILL_PARENT, FILL_PARENT);
  }

  /**
   * Constructor
   * @param c {@link android.content.Context}
   * @param attrs Set of attributes
   */
  public VerticalLayoutParams(Context c, AttributeSet attrs) {
    super(c, attrs);

    final TypedArray array = c.obtainStyledAttributes(attrs, VerticalViewPager.LAYOUT_ATTRS);
    // Reads the first entry of LAYOUT_ATTRS. If it is absent, gravity falls back to TOP.
    this.gravity = array.getInteger(0, Gravity.TOP);
    // The TypedArray must be recycled after reading so it can be reused.
    array.recycle();
  }
}
