/*
 * Holds int identifiers for layout resources as compile-time constants, in the character order of
 * their names.
 */
package com.alvavex.svenbenny.mibkit;

public final class LayoutResources
{
  /**
   * IssueViewFactory inflates main_content as the issue view root and scrubber_view as its
   * ScrubberDrawer.
   */
  public static final int main_content = 2130903094;
  public static final int media_activity_fragment = 2130903095;
  public static final int media_controller = 2130903096;
  public static final int scrubber_thumbnail = 2130903104;
  public static final int scrubber_view = 2130903105;
  public static final int slide = 2130903107;
  public static final int slideshow = 2130903108;
  public static final int toc_dialog = 2130903112;
  public static final int tower = 2130903113;
  public static final int vertical = 2130903114;
  public static final int webview_dialog = 2130903115;
}
