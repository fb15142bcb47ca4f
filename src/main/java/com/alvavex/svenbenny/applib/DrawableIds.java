/*
 * Mirrors the drawable resource IDs from R.drawable as static int constants on DrawableIds, one
 * per drawable, so code can refer to DrawableIds.x in place of R.drawable.x. The class holds no
 * logic. Each field's value is its R.drawable counterpart, set when the class is initialized and
 * final afterwards. Variants that look related, such as a normal, pressed or light version of an
 * icon, are separate fields with no link between them here. Choosing among them is left to
 * callers.
 */
package com.alvavex.svenbenny.applib;

/**
 * Final and made of static final fields only. Once the class is initialized, nothing in this type
 * can change.
 */
public final class DrawableIds
{
	/**
	 * The value is an ID to hand to the platform, for example Context.getDrawable,
	 * Resources.getDrawable or ImageView.setImageResource. It is not the image itself, so loading
	 * and caching are left to those calls.
	 */
	public static final int about = R.drawable.about;
	/**
	 * about and about_light are two distinct IDs. Nothing here picks one by theme, so a caller
	 * that wants the light variant must name it directly.
	 */
	public static final int about_light = R.drawable.about_light;
	public static final int actionbar_item_background_brand_color = R.drawable
			.actionbar_item_background_brand_color;
	public static final int alerts = R.drawable.alerts;
	public static final int alerts_light = R.drawable.alerts_light;
	/**
	 * app_icon, ic_launcher, icon and alvavex_icon are four separate names and so four distinct
	 * IDs. Replacing one reference with another changes which resource is loaded, even if the
	 * images look alike.
	 */
	public static final int app_icon = R.drawable.app_icon;
	public static final int archive_button = R.drawable.archive_button;
	public static final int bookmark_large = R.drawable.bookmark_large;
	public static final int branded_progress_bar_drawable = R.drawable
			.branded_progress_bar_drawable;
	/**
	 * Like every other entry, the com_appboy_ fields only mirror R.drawable. Changing how these
	 * drawables look means changing the resource files, not this class.
	 */
	public static final int com_appboy_button = R.drawable.com_appboy_button;
	public static final int com_appboy_button_disabled = R.drawable.com_appboy_button_disabled;
	public static final int com_appboy_button_normal = R.drawable.com_appboy_button_normal;
	public static final int com_appboy_button_pressed = R.drawable.com_appboy_button_pressed;
	public static final int com_appboy_card_background = R.drawable.com_appboy_card_background;
	public static final int com_appboy_cross_promotion_small_card_recommended_tab_background = R
			.drawable.com_appboy_cross_promotion_small_card_recommended_tab_background;
	public static final int com_appboy_rating_empty_star = R.drawable.com_appboy_rating_empty_star;
	public static final int com_appboy_rating_full_star = R.drawable.com_appboy_rating_full_star;
	public static final int com_appboy_rating_half_star = R.drawable.com_appboy_rating_half_star;
	public static final int com_appboy_slideup_drawer_arrow = R.drawable
			.com_appboy_slideup_drawer_arrow;
	/**
	 * The common_signin_btn_ entries come in dark and light sets with normal, pressed, focus and
	 * disabled forms, each its own field. The class offers no lookup by state or theme, so callers
	 * name the exact field they need.
	 */
	public static final int common_signin_btn_icon_dark = R.drawable.common_signin_btn_icon_dark;
	public static final int common_signin_btn_icon_disabled_dark = R.drawable
			.common_signin_btn_icon_disabled_dark;
	public static final int common_signin_btn_icon_disabled_focus_dark = R.drawable
			.common_signin_btn_icon_disabled_focus_dark;
	public static final int common_signin_btn_icon_disabled_focus_light = R.drawable
			.common_signin_btn_icon_disabled_focus_light;
	public static final int common_signin_btn_icon_disabled_light = R.drawable
			.common_signin_btn_icon_disabled_light;
	public static final int common_signin_btn_icon_focus_dark = R.drawable
			.common_signin_btn_icon_focus_dark;
	public static final int common_signin_btn_icon_focus_light = R.drawable
			.common_signin_btn_icon_focus_light;
	public static final int common_signin_btn_icon_light = R.drawable.common_signin_btn_icon_light;
	public static final int common_signin_btn_icon_normal_dark = R.drawable
			.common_signin_btn_icon_normal_dark;
	public static final int common_signin_btn_icon_normal_light = R.drawable
			.common_signin_btn_icon_normal_light;
	public static final int common_signin_btn_icon_pressed_dark = R.drawable
			.common_signin_btn_icon_pressed_dark;
	public static final int common_signin_btn_icon_pressed_light = R.drawable
			.common_signin_btn_icon_pressed_light;
	public static final int common_signin_btn_text_dark = R.drawable.common_signin_btn_text_dark;
	public static final int common_signin_btn_text_disabled_dark = R.drawable
			.common_signin_btn_text_disabled_dark;
	public static final int common_signin_btn_text_disabled_focus_dark = R.drawable
			.common_signin_btn_text_disabled_focus_dark;
	public static final int common_signin_btn_text_disabled_focus_light = R.drawable
			.common_signin_btn_text_disabled_focus_light;
	public static final int common_signin_btn_text_disabled_light = R.drawable
			.common_signin_btn_text_disabled_light;
	public static final int common_signin_btn_text_focus_dark = R.drawable
			.common_signin_btn_text_focus_dark;
	public static final int common_signin_btn_text_focus_light = R.drawable
			.common_signin_btn_text_focus_light;
	public static final int common_signin_btn_text_light = R.drawable.common_signin_btn_text_light;
	public static final int common_signin_btn_text_normal_dark = R.drawable
			.common_signin_btn_text_normal_dark;
	public static final int common_signin_btn_text_normal_light = R.drawable
			.common_signin_btn_text_normal_light;
	public static final int common_signin_btn_text_pressed_dark = R.drawable
			.common_signin_btn_text_pressed_dark;
	public static final int common_signin_btn_text_pressed_light = R.drawable
			.common_signin_btn_text_pressed_light;
	public static final int download_button = R.drawable.download_button;
	public static final int favorite_button = R.drawable.favorite_button;
	/**
	 * favorite_button, favorite_button_drawable and favorite_button_selected are three separate
	 * IDs. How a selected state is shown is decided wherever they are referenced, since this class
	 * carries only the numbers.
	 */
	public static final int favorite_button_drawable = R.drawable.favorite_button_drawable;
	public static final int favorite_button_selected = R.drawable.favorite_button_selected;
	public static final int favorites = R.drawable.favorites;
	public static final int favorites_in_cloud = R.drawable.favorites_in_cloud;
	public static final int favorites_item_border = R.drawable.favorites_item_border;
	public static final int favorites_item_border_selected = R.drawable.favorites_item_border_selected;
	public static final int favorites_library = R.drawable.favorites_library;
	public static final int favorites_library_drawable = R.drawable.favorites_library_drawable;
	public static final int favorites_library_selected = R.drawable.favorites_library_selected;
	public static final int favorites_light = R.drawable.favorites_light;
	public static final int favorites_list_selector = R.drawable.favorites_list_selector;
	public static final int favorites_minus = R.drawable.favorites_minus;
	public static final int favorites_minus_drawable = R.drawable.favorites_minus_drawable;
	public static final int favorites_minus_press = R.drawable.favorites_minus_press;
	public static final int favorites_plus = R.drawable.favorites_plus;
	public static final int favorites_plus_drawable = R.drawable.favorites_plus_drawable;
	public static final int favorites_plus_press = R.drawable.favorites_plus_press;
	public static final int favorites_reader = R.drawable.favorites_reader;
	public static final int favorites_reader_drawable = R.drawable.favorites_reader_drawable;
	public static final int favorites_reader_press = R.drawable.favorites_reader_press;
	public static final int feedback = R.drawable.feedback;
	public static final int handle = R.drawable.handle;
	public static final int help = R.drawable.help;
	public static final int help_light = R.drawable.help_light;
	/**
	 * Like every entry, these IDs are generated per build and can shift when drawables are added
	 * or removed. If a drawable choice must outlive the process, store its resource name and map
	 * it back with Resources.getIdentifier rather than storing this int.
	 */
	public static final int ic_action_back = R.drawable.ic_action_back;
	public static final int ic_action_cancel = R.drawable.ic_action_cancel;
	public static final int ic_action_forward = R.drawable.ic_action_forward;
	public static final int ic_action_refresh = R.drawable.ic_action_refresh;
	public static final int ic_action_search = R.drawable.ic_action_search;
	public static final int ic_drawer = R.drawable.ic_drawer;
	public static final int ic_external_browser = R.drawable.ic_external_browser;
	public static final int ic_launcher = R.drawable.ic_launcher;
	/**
	 * Each ic_media_ icon has a separate _pressed field, and both must exist as drawables. A
	 * missing resource removes its R.drawable field, and this class then fails to compile.
	 */
	public static final int ic_media_ff = R.drawable.ic_media_ff;
	public static final int ic_media_ff_pressed = R.drawable.ic_media_ff_pressed;
	public static final int ic_media_next = R.drawable.ic_media_next;
	public static final int ic_media_next_pressed = R.drawable.ic_media_next_pressed;
	public static final int ic_media_pause = R.drawable.ic_media_pause;
	public static final int ic_media_pause_pressed = R.drawable.ic_media_pause_pressed;
	public static final int ic_media_play = R.drawable.ic_media_play;
	public static final int ic_media_play_pressed = R.drawable.ic_media_play_pressed;
	public static final int ic_media_prev = R.drawable.ic_media_prev;
	public static final int ic_media_prev_pressed = R.drawable.ic_media_prev_pressed;
	public static final int ic_media_rew = R.drawable.ic_media_rew;
	public static final int ic_media_rew_pressed = R.drawable.ic_media_rew_pressed;
	public static final int ic_playlist_item_playing = R.drawable.ic_playlist_item_playing;
	public static final int ic_playlist_item_stopped = R.drawable.ic_playlist_item_stopped;
	public static final int ic_plusone_medium_off_client = R.drawable.ic_plusone_medium_off_client;
	public static final int ic_plusone_small_off_client = R.drawable.ic_plusone_small_off_client;
	public static final int ic_plusone_standard_off_client = R.drawable.ic_plusone_standard_off_client;
	public static final int ic_plusone_tall_off_client = R.drawable.ic_plusone_tall_off_client;
	/**
	 * DrawableIds.icon reads R.drawable.icon, while ViewIds.icon reads R.id.icon. The two share a
	 * name only and can hold different ints. Passing the view ID where a drawable ID is expected
	 * makes the drawable lookup fail.
	 */
	public static final int icon = R.drawable.icon;
	public static final int info_button = R.drawable.info_button;
	public static final int issue_cover_preview = R.drawable.issue_cover_preview;
	public static final int issue_cover_thumbnail = R.drawable.issue_cover_thumbnail;
	public static final int library = R.drawable.library;
	public static final int library_button_drawable = R.drawable.library_button_drawable;
	public static final int library_item_clickable = R.drawable.library_item_clickable;
	public static final int library_light = R.drawable.library_light;
	public static final int library_selected = R.drawable.library_selected;
	public static final int library_unselected = R.drawable.library_unselected;
	public static final int live = R.drawable.live;
	public static final int live_light = R.drawable.live_light;
	/**
	 * alvavex_icon sits out of alphabetical order. Each initializer depends only on R.drawable, so
	 * a field's position in the list has no effect on its value.
	 */
	public static final int alvavex_icon = R.drawable.alvavex_icon;
	public static final int alvavex_icon_large = R.drawable.alvavex_icon_large;
	/**
	 * The media_button_ entries are resources separate from the ic_media_ icons above, each with
	 * its own ID. Swapping one family for the other changes what is drawn.
	 */
	public static final int media_button_ff = R.drawable.media_button_ff;
	public static final int media_button_next = R.drawable.media_button_next;
	public static final int media_button_pause = R.drawable.media_button_pause;
	public static final int media_button_play = R.drawable.media_button_play;
	public static final int media_button_previous = R.drawable.media_button_previous;
	public static final int media_button_rewind = R.drawable.media_button_rewind;
	public static final int menu = R.drawable.menu;
	public static final int menu_arrow = R.drawable.menu_arrow;
	public static final int menu_arrow_neg = R.drawable.menu_arrow_neg;
	public static final int menu_reader = R.drawable.menu_reader;
	public static final int menu_reader_button_drawable = R.drawable.menu_reader_button_drawable;
	public static final int menu_reader_press = R.drawable.menu_reader_press;
	public static final int menu_selected = R.drawable.menu_selected;
	public static final int my_account = R.drawable.my_account;
	public static final int my_account_light = R.drawable.my_account_light;
	public static final int nav_drawer_button_background = R.drawable.nav_drawer_button_background;
	public static final int nav_drawer_item_divider = R.drawable.nav_drawer_item_divider;
	public static final int notification = R.drawable.notification;
	public static final int now_reading = R.drawable.now_reading;
	public static final int now_reading_light = R.drawable.now_reading_light;
	public static final int orientation_lock = R.drawable.orientation_lock;
	public static final int playlist = R.drawable.playlist;
	public static final int playlist_button_drawable = R.drawable.playlist_button_drawable;
	public static final int playlist_item_divider = R.drawable.playlist_item_divider;
	public static final int playlist_item_playing = R.drawable.playlist_item_playing;
	public static final int playlist_press = R.drawable.playlist_press;
	public static final int pointer = R.drawable.pointer;
	public static final int push_library = R.drawable.push_library;
	public static final int rotate_smartphone = R.drawable.rotate_smartphone;
	public static final int rotate_tablet = R.drawable.rotate_tablet;
	public static final int scrubber_handle_background = R.drawable.scrubber_handle_background;
	public static final int selected_jump_safari = R.drawable.selected_jump_safari;
	public static final int settings_neg = R.drawable.settings_neg;
	public static final int shadow = R.drawable.shadow;
	public static final int share = R.drawable.share;
	public static final int share_press = R.drawable.share_press;
	public static final int sharing_button_drawable = R.drawable.sharing_button_drawable;
	public static final int store = R.drawable.store;
	public static final int store_neg = R.drawable.store_neg;
	public static final int store_selected = R.drawable.store_selected;
	public static final int store_unselected = R.drawable.store_unselected;
	public static final int toc = R.drawable.toc;
	public static final int toc_button_drawable = R.drawable.toc_button_drawable;
	public static final int toc_press = R.drawable.toc_press;
	/**
	 * Only the right-hand side is checked by the compiler. A misspelled R.drawable name fails to
	 * build, but a field name on the left that differs from it still compiles and only misleads
	 * readers. Keep both spellings identical, including the double underscore.
	 */
	public static final int vpi__tab_indicator = R.drawable.vpi__tab_indicator;
	public static final int vpi__tab_selected_focused_holo = R.drawable
			.vpi__tab_selected_focused_holo;
	public static final int vpi__tab_selected_holo = R.drawable.vpi__tab_selected_holo;
	public static final int vpi__tab_selected_pressed_holo = R.drawable.vpi__tab_selected_pressed_holo;
	public static final int vpi__tab_unselected_focused_holo = R.drawable
			.vpi__tab_unselected_focused_holo;
	public static final int vpi__tab_unselected_holo = R.drawable.vpi__tab_unselected_holo;
	public static final int vpi__tab_unselected_pressed_holo = R.drawable
			.vpi__tab_unselected_pressed_holo;
	public static final int web_back_button = R.drawable.web_back_button;
	public static final int web_forward_button = R.drawable.web_forward_button;
	public static final int web_reload_button = R.drawable.web_reload_button;
	/**
	 * Last entry. A new drawable needs its own line here, reading R.drawable under the same name,
	 * before code can reach it through this class.
	 */
	public static final int web_stop_button = R.drawable.web_stop_button;
}
