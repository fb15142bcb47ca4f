/*
 * Holds int identifiers for views as public static final constants. Unlike most sibling classes,
 * the numbers do not follow name order; for example, bottom is lower than bookmarkIcon.
 * IssueViewFactory passes pager, issueViewFrame, indicator and overlay to findViewById on the
 * inflated main_content view.
 */
package com.alvavex.svenbenny.mibkit;

public final class IdResources
{
  public static final int TowerView = 2131230961;
  public static final int bookmarkIcon = 2131230963;
  public static final int bottom = 2131230727;
  public static final int contentFrame = 2131230896;
  public static final int deckViewIndicator = 2131230960;
  public static final int deckViewPager = 2131230959;
  /**
   * IssueViewFactory casts the view with this id to RectPageIndicator and binds it to the issue
   * pager, but only in Default navigation mode with more than one vertical.
   */
  public static final int indicator = 2131230900;
  /**
   * The FrameLayout with this id gets its scaled width and height swapped by orientation, and,
   * when the issue has no verticals, a black background and a click listener.
   */
  public static final int issueViewFrame = 2131230897;
  public static final int mediaControllerAlbum = 2131230905;
  public static final int mediaControllerArtist = 2131230904;
  public static final int mediaControllerButtonsFrame = 2131230907;
  public static final int mediaControllerFrame = 2131230902;
  public static final int mediaControllerSeekbarFrame = 2131230913;
  public static final int mediaControllerTitle = 2131230906;
  public static final int mediaController_CurrentItemInfo = 2131230903;
  public static final int mediaController_elapsedTime = 2131230914;
  public static final int mediaController_fastForward_button = 2131230911;
  public static final int mediaController_next_button = 2131230912;
  public static final int mediaController_playPause_button = 2131230910;
  public static final int mediaController_previous_button = 2131230908;
  public static final int mediaController_rewind_button = 2131230909;
  public static final int mediaController_seekBar = 2131230916;
  public static final int mediaController_totalTime = 2131230915;
  public static final int mediaVideoView = 2131230901;
  public static final int none = 2131230720;
  /**
   * Cast to OverlayViewPager, which is hidden when the issue has no firstVertical.
   */
  public static final int overlay = 2131230899;
  /**
   * Besides the findViewById lookup, this id anchors the scrubber's RelativeLayout.BELOW rule, so
   * the scrubber is placed under the view that carries it.
   */
  public static final int pager = 2131230898;
  public static final int scrubber = 2131230938;
  public static final int scrubberContent = 2131230935;
  public static final int scrubberHandle = 2131230936;
  public static final int scrubberSeekBar = 2131230940;
  public static final int scrubberVerticalName = 2131230937;
  public static final int scrubber_drawer = 2131230934;
  public static final int scrubber_indicator = 2131230939;
  public static final int scrubber_thumbnail = 2131230933;
  public static final int slide = 2131230945;
  public static final int slideShowFrame = 2131230946;
  public static final int slideShowPageIndicator = 2131230948;
  public static final int top = 2131230728;
  public static final int towerFrame = 2131230958;
  public static final int triangle = 2131230725;
  public static final int turn_overlay = 2131230962;
  public static final int underline = 2131230726;
  public static final int verticalFrame = 2131230957;
  public static final int view_pager = 2131230947;
  public static final int webview_dialog = 2131230964;
  public static final int webview_dialog_expand_button = 2131230965;
  public static final int webview_dialog_loading_progress = 2131230967;
  public static final int webview_dialog_webview = 2131230966;
}
