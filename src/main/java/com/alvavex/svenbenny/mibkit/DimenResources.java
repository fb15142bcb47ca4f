/*
 * Holds int identifiers for dimension resources as public static final constants, valued in the
 * character order of their names. Code reads them through Resources.getDimension, as
 * IssueViewFactory does for the scrubber height, and that call returns a float that callers may
 * truncate.
 */
package com.alvavex.svenbenny.mibkit;

public final class DimenResources
{
  public static final int default_circle_indicator_gap_width = 2131296280;
  public static final int default_circle_indicator_radius = 2131296281;
  public static final int default_circle_indicator_stroke_width = 2131296282;
  public static final int default_deckViewIndicator_radius = 2131296283;
  public static final int default_deckViewIndicator_strokeWidth = 2131296284;
  public static final int default_line_indicator_gap_width = 2131296285;
  public static final int default_line_indicator_line_width = 2131296286;
  public static final int default_line_indicator_stroke_width = 2131296287;
  public static final int default_rectPageIndicator_cornerRadius = 2131296301;
  public static final int default_rectPageIndicator_gapWidth = 2131296302;
  /**
   * Maximum and minimum rectangle heights are separate entries here, and again for teethbar
   * further down, so each bound of a pair can be edited on its own.
   */
  public static final int default_rectPageIndicator_maxRectHeight = 2131296303;
  public static final int default_rectPageIndicator_minRectHeight = 2131296304;
  public static final int default_rectPageIndicator_rectWidth = 2131296305;
  /**
   * Sets the height of the scrubber row that IssueViewFactory adds under the pager. getDimension
   * yields pixels, and the cast to int drops any fraction, so 48.7 becomes 48.
   */
  public static final int default_scrubber_height = 2131296306;
  public static final int default_scrubber_items_spacing = 2131296307;
  public static final int default_scrubber_preview_height = 2131296308;
  public static final int default_scrubber_preview_width = 2131296309;
  public static final int default_scrubber_slider_height = 2131296310;
  public static final int default_scrubber_title_textview_height = 2131296311;
  public static final int default_slideShowIndicator_radius = 2131296312;
  public static final int default_slideShowIndicator_strokeWidth = 2131296313;
  /**
   * The title indicator block holds eight entries: clip padding, the footer line and footer
   * indicator sizes, footer padding, text size, title padding and top padding.
   */
  public static final int default_title_indicator_clip_padding = 2131296314;
  public static final int default_title_indicator_footer_indicator_height = 2131296315;
  public static final int default_title_indicator_footer_indicator_underline_padding = 2131296316;
  public static final int default_title_indicator_footer_line_height = 2131296317;
  public static final int default_title_indicator_footer_padding = 2131296318;
  public static final int default_title_indicator_text_size = 2131296319;
  public static final int default_title_indicator_title_padding = 2131296320;
  public static final int default_title_indicator_top_padding = 2131296321;
  public static final int hotZoneMargin = 2131296336;
  public static final int scroll_transition_trigger_diff = 2131296370;
  public static final int teethbar_corner_radius = 2131296375;
  public static final int teethbar_gap_width = 2131296376;
  public static final int teethbar_max_rect_height = 2131296377;
  public static final int teethbar_min_rect_height = 2131296378;
  public static final int teethbar_rect_width = 2131296379;
  /**
   * teethbar keeps separate outline thicknesses for the selected and the unselected state, next to
   * its top margin.
   */
  public static final int teethbar_selected_outline_thickness = 2131296380;
  public static final int teethbar_top_margin = 2131296381;
  public static final int teethbar_unselected_outline_thickness = 2131296382;
}
