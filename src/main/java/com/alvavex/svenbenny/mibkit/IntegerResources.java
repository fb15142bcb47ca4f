/*
 * Holds int identifiers for integer resources as public static final constants, valued in the
 * character order of their names. IssueViewFactory reads offscreenPageLimit with getInteger and
 * passes the result straight to the issue pager's setOffscreenPageLimit.
 */
package com.alvavex.svenbenny.mibkit;

public final class IntegerResources
{
  public static final int brand_a_layer_order_mode = 2131361794;
  public static final int default_circle_indicator_orientation = 2131361795;
  public static final int default_deckViewIndicator_orientation = 2131361796;
  /**
   * Fading is set by a delay entry and a length entry in pairs, here for rectPageIndicator and
   * later for the underline indicator and teethbar.
   */
  public static final int default_rectPageIndicator_fadeDelay = 2131361797;
  public static final int default_rectPageIndicator_fadeLength = 2131361798;
  public static final int default_slideShowIndicator_orientation = 2131361799;
  /**
   * Five slideShow entries follow: the autoplay interval, the offscreen page limit and three
   * scroll durations.
   */
  public static final int default_slideShow_autoPlayInterval = 2131361800;
  public static final int default_slideShow_fadePageTransition_scrollDuration = 2131361801;
  public static final int default_slideShow_offscreenPageLimit = 2131361802;
  public static final int default_slideShow_pageTransition_scrollDuration = 2131361803;
  public static final int default_slideShow_slidePageTransition_scrollDuration = 2131361804;
  public static final int default_title_indicator_footer_indicator_style = 2131361805;
  public static final int default_title_indicator_line_position = 2131361806;
  public static final int default_underline_indicator_fade_delay = 2131361807;
  public static final int default_underline_indicator_fade_length = 2131361808;
  public static final int offscreenPageLimit = 2131361811;
  public static final int teethbar_fade_delay = 2131361812;
  public static final int teethbar_fade_length = 2131361813;
}
