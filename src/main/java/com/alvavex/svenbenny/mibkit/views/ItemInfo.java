package com.alvavex.svenbenny.mibkit.views;

/**
 * Information about the pages that are loaded in our List
 */
final class ItemInfo {
  /**
   * Object adapter reference to our pages
   */
  Object item;
  /**
   * Position in our list
   */
  int position;
  /**
   * True when the item is scrolling
   */
  boolean scrolling;
  /**
   * Fraction of the pager height taken up by this page.
   */
  float heightFactor;
  /**
   * Offset coefficient
   */
  float offset;

}
