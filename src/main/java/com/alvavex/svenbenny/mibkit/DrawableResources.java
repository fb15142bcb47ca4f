/*
 * Holds int identifiers for drawable resources as public static final constants, numbered in the
 * character order of their names. Because the values are compile-time constants, classes that use
 * a changed value must be recompiled.
 */
package com.alvavex.svenbenny.mibkit;

public final class DrawableResources
{
  public static final int bookmark_large = 2130837512;
  public static final int ic_action_search = 2130837582;
  /**
   * Each ic_media icon has a _pressed twin right after it, six pairs in all: ff, next, pause,
   * play, prev and rew.
   */
  public static final int ic_media_ff = 2130837588;
  public static final int ic_media_ff_pressed = 2130837589;
  public static final int ic_media_next = 2130837590;
  public static final int ic_media_next_pressed = 2130837591;
  public static final int ic_media_pause = 2130837592;
  public static final int ic_media_pause_pressed = 2130837593;
  public static final int ic_media_play = 2130837594;
  public static final int ic_media_play_pressed = 2130837595;
  public static final int ic_media_prev = 2130837596;
  public static final int ic_media_prev_pressed = 2130837597;
  public static final int ic_media_rew = 2130837598;
  public static final int ic_media_rew_pressed = 2130837599;
  /**
   * The media_button entries name six buttons that match those ic_media pairs, with previous and
   * rewind spelled out in full.
   */
  public static final int media_button_ff = 2130837622;
  public static final int media_button_next = 2130837623;
  public static final int media_button_pause = 2130837624;
  public static final int media_button_play = 2130837625;
  public static final int media_button_previous = 2130837626;
  public static final int media_button_rewind = 2130837627;
  public static final int orientation_lock = 2130837644;
  public static final int rotate_smartphone = 2130837656;
  public static final int rotate_tablet = 2130837657;
  public static final int scrubber_handle_background = 2130837658;
  public static final int selected_jump_safari = 2130837659;
  public static final int vpi__tab_indicator = 2130837672;
  /**
   * The vpi__tab entries cover the selected and unselected states, each in plain, focused and
   * pressed form.
   */
  public static final int vpi__tab_selected_focused_holo = 2130837673;
  public static final int vpi__tab_selected_holo = 2130837674;
  public static final int vpi__tab_selected_pressed_holo = 2130837675;
  public static final int vpi__tab_unselected_focused_holo = 2130837676;
  public static final int vpi__tab_unselected_holo = 2130837677;
  public static final int vpi__tab_unselected_pressed_holo = 2130837678;
}
