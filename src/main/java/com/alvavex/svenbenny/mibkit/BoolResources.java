/*
 * Holds int identifiers for boolean resources, one public static final field each, with values
 * rising in the character order of the field names. Each initializer is a literal, so javac copies
 * the number into any class that reads the field, and a changed value reaches those classes only
 * when they are recompiled.
 */
package com.alvavex.svenbenny.mibkit;

public final class BoolResources
{
  public static final int default_circle_indicator_centered = 2131099655;
  public static final int default_circle_indicator_snap = 2131099656;
  public static final int default_deckViewIndicator_snap = 2131099657;
  public static final int default_line_indicator_centered = 2131099658;
  public static final int default_rectPageIndicator_autoScale = 2131099659;
  public static final int default_rectPageIndicator_centered = 2131099660;
  public static final int default_rectPageIndicator_fades = 2131099661;
  public static final int default_rectPageIndicator_staticCurrentPageIndicator = 2131099662;
  public static final int default_slideShowIndicator_centered = 2131099663;
  public static final int default_slideShowIndicator_snap = 2131099664;
  public static final int default_title_indicator_selected_bold = 2131099665;
  public static final int default_underline_indicator_fades = 2131099666;
  public static final int override_zoom_in_web_activity = 2131099671;
  /**
   * The four teethbar flags form one group and mirror the four default_rectPageIndicator flags
   * above: auto scale, centered, fades and static.
   */
  public static final int teethbar_auto_scale = 2131099675;
  public static final int teethbar_centered = 2131099676;
  public static final int teethbar_fades = 2131099677;
  public static final int teethbar_static = 2131099678;
  public static final int use_em_fullscreen_html_handling = 2131099679;
  public static final int use_external_fullscreen_video = 2131099680;
}
