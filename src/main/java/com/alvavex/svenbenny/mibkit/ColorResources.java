/*
 * Holds int identifiers for color resources as public static final constants, whose numbers rise
 * in the character order of the names, with gaps between some neighbors. Because they are
 * compile-time constants, their values are copied into every class that reads them, so an edited
 * value takes effect there only after those classes are rebuilt.
 */
package com.alvavex.svenbenny.mibkit;

public final class ColorResources
{
  /**
   * The two brand_scrubber entries, a color and a text color, sit together as a pair ahead of the
   * indicator defaults.
   */
  public static final int brand_scrubber_color = 2131165191;
  public static final int brand_scrubber_text_color = 2131165192;
  public static final int content_frame_background = 2131165231;
  /**
   * Indicator defaults come in one block per indicator kind (circle, deckViewIndicator, line,
   * rectPageIndicator, slideShowIndicator, title, underline), and within a block the entries
   * follow name order rather than any drawing order.
   */
  public static final int default_circle_indicator_fill_color = 2131165234;
  public static final int default_circle_indicator_page_color = 2131165235;
  public static final int default_circle_indicator_stroke_color = 2131165236;
  public static final int default_deckViewIndicator_fillColor = 2131165237;
  public static final int default_deckViewIndicator_pageColor = 2131165238;
  public static final int default_deckViewIndicator_strokeColor = 2131165239;
  public static final int default_line_indicator_selected_color = 2131165242;
  public static final int default_line_indicator_unselected_color = 2131165243;
  /**
   * rectPageIndicator has four colors, a fill and an outline for both the selected and the
   * unselected state, and the teethbar block further down repeats the same four roles.
   */
  public static final int default_rectPageIndicator_selectedColor = 2131165244;
  public static final int default_rectPageIndicator_selectedOutlineColor = 2131165245;
  public static final int default_rectPageIndicator_unselectedColor = 2131165246;
  public static final int default_rectPageIndicator_unselectedOutlineColor = 2131165247;
  public static final int default_slideShowIndicator_fillColor = 2131165248;
  public static final int default_slideShowIndicator_pageColor = 2131165249;
  public static final int default_slideShowIndicator_strokeColor = 2131165250;
  public static final int default_title_indicator_footer_color = 2131165251;
  public static final int default_title_indicator_selected_color = 2131165252;
  public static final int default_title_indicator_text_color = 2131165253;
  public static final int default_underline_indicator_selected_color = 2131165254;
  public static final int scrubber_indicator_color = 2131165263;
  /**
   * The solid_grey entries sort as text, so solid_grey_20 follows solid_grey_180 and solid_grey_90
   * comes last; the digits are part of the names.
   */
  public static final int solid_grey_110 = 2131165264;
  public static final int solid_grey_130 = 2131165265;
  public static final int solid_grey_140 = 2131165266;
  public static final int solid_grey_160 = 2131165267;
  public static final int solid_grey_180 = 2131165268;
  public static final int solid_grey_20 = 2131165269;
  public static final int solid_grey_200 = 2131165270;
  public static final int solid_grey_220 = 2131165271;
  public static final int solid_grey_240 = 2131165272;
  public static final int solid_grey_30 = 2131165273;
  public static final int solid_grey_40 = 2131165274;
  public static final int solid_grey_50 = 2131165275;
  public static final int solid_grey_90 = 2131165276;
  public static final int teethbar_selected_color = 2131165277;
  public static final int teethbar_selected_outline_color = 2131165278;
  public static final int teethbar_unselected_color = 2131165279;
  public static final int teethbar_unselected_outline_color = 2131165280;
  public static final int turn_overlay_color = 2131165281;
  /**
   * The vpi__ entries come as holo_dark and holo_light pairs, and the two theme entries at the end
   * sit apart from the rest after a gap in the numbering.
   */
  public static final int vpi__background_holo_dark = 2131165282;
  public static final int vpi__background_holo_light = 2131165283;
  public static final int vpi__bright_foreground_disabled_holo_dark = 2131165284;
  public static final int vpi__bright_foreground_disabled_holo_light = 2131165285;
  public static final int vpi__bright_foreground_holo_dark = 2131165286;
  public static final int vpi__bright_foreground_holo_light = 2131165287;
  public static final int vpi__bright_foreground_inverse_holo_dark = 2131165288;
  public static final int vpi__bright_foreground_inverse_holo_light = 2131165289;
  public static final int vpi__dark_theme = 2131165293;
  public static final int vpi__light_theme = 2131165294;
}
