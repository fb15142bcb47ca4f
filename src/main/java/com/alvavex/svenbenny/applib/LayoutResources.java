/*
 * Maps layout names to the int ids that Android calls taking a layout id expect, packed as
 * described on StyleResources but with type byte 0x03, so activity_main = 0x7f030004 is layout
 * entry 4. Most fields are constants fixed at declaration, while thirteen blank finals get their
 * values from the static block; both kinds are fixed once the class is initialized.
 */
package com.alvavex.svenbenny.applib;

public final class LayoutResources {
	/**
	 * A blank final is not a constant expression, so other classes read it from this class at run
	 * time instead of compiling its value in, and it cannot serve as a switch case label; the
	 * fields with initializers below can.
	 */
	public static final int actionbar_title_view;
	public static final int activity_chooser_view;
	public static final int activity_chooser_view_list_item;
	public static final int activity_main;
	public static final int alert_fragment;
	public static final int com_appboy_app_store_review_card = 0x7f030007;
	public static final int com_appboy_banner_image_card = 0x7f030008;
	public static final int com_appboy_captioned_image_card = 0x7f030009;
	public static final int com_appboy_cross_promotion_large_card = 0x7f03000a;
	public static final int com_appboy_cross_promotion_small_card = 0x7f03000b;
	public static final int com_appboy_default_card = 0x7f03000c;
	public static final int com_appboy_feed = 0x7f03000d;
	public static final int com_appboy_feed_activity = 0x7f03000e;
	public static final int com_appboy_feed_footer = 0x7f03000f;
	public static final int com_appboy_feed_header = 0x7f030010;
	public static final int com_appboy_feedback = 0x7f030011;
	public static final int com_appboy_feedback_activity = 0x7f030012;
	public static final int com_appboy_notification = 0x7f030013;
	public static final int com_appboy_short_news_card = 0x7f030014;
	public static final int com_appboy_slideup_view = 0x7f030015;
	public static final int com_appboy_text_announcement_card = 0x7f030016;
	public static final int com_appboy_webview_activity = 0x7f030017;
	/**
	 * Entries jump from 0x17 to 0x1f here, and to 0x32 and 0x34 a few lines down; each value
	 * stands alone, so never compute one id from a neighbour's.
	 */
	public static final int favorites_dialog;
	public static final int favorites_fragment = 0x7f030020;
	public static final int favorites_item;
	public static final int feedback_fragment;
	public static final int license_dialog_fragment;
	public static final int alvavex_dialog_progress = 0x7f030034;
	public static final int main = 0x7f030035;
	public static final int main_content = 0x7f030036;
	public static final int media_activity_fragment = 0x7f030037;
	public static final int media_controller = 0x7f030038;
	public static final int nav_drawer_item;
	public static final int playlist_dialog;
	public static final int playlist_fragment;
	public static final int playlist_item;
	public static final int playlist_view = 0x7f03003f;
	public static final int scrubber_thumbnail = 0x7f030040;
	public static final int scrubber_view = 0x7f030041;
	public static final int slide = 0x7f030043;
	public static final int slideshow = 0x7f030044;
	public static final int toc_dialog = 0x7f030048;
	public static final int tower = 0x7f030049;
	public static final int vertical = 0x7f03004a;
	public static final int webview_dialog = 0x7f03004b;

	static {
		// Each blank final above must be assigned exactly once by the end of this block, or the
		// class does not compile; the values fill the gaps between the declared constants, such as
		// 0x1f just below favorites_fragment at 0x20.
		actionbar_title_view = 0x7f030001;
		activity_chooser_view = 0x7f030002;
		activity_chooser_view_list_item = 0x7f030003;
		activity_main = 0x7f030004;
		alert_fragment = 0x7f030005;
		favorites_dialog = 0x7f03001f;
		favorites_item = 0x7f030021;
		feedback_fragment = 0x7f030023;
		license_dialog_fragment = 0x7f030032;
		nav_drawer_item = 0x7f03003a;
		playlist_dialog = 0x7f03003c;
		playlist_fragment = 0x7f03003d;
		playlist_item = 0x7f03003e;
	}
}
