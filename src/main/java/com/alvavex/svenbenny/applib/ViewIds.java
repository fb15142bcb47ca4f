/*
 * Exposes the IDs generated in R.id as static int constants on ViewIds, one field per ID, each
 * named after the R.id field it reads. Callers can use them wherever the platform expects such an
 * ID, for example findViewById or comparing against MenuItem.getItemId. The fields are independent
 * of each other and of DimensionIds and DrawableIds. The only coupling is at build time: every
 * right-hand side must exist in R.id, or the class fails to compile.
 */
package com.alvavex.svenbenny.applib;

/**
 * Final, with only static final fields. Each int is read from R.id once, when the class is
 * initialized, and never recomputed.
 */
public final class ViewIds
{
	/**
	 * Java names are case-sensitive, so both the field and the right-hand side must spell
	 * TowerView with the capital letters R.id uses.
	 */
	public static final int TowerView = R.id.TowerView;
	/**
	 * An R.id value belongs to a name across the whole app, not to one layout, so several layouts
	 * may declare the same ID. findViewById returns the first match in the tree it searches, so
	 * the root it is called on decides which view comes back.
	 */
	public static final int action_bar_title = R.id.action_bar_title;
	public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;
	public static final int appboy_feed_swipe_container = R.id.appboy_feed_swipe_container;
	public static final int back = R.id.back;
	public static final int bookmarkIcon = R.id.bookmarkIcon;
	public static final int bookmark_item = R.id.bookmark_item;
	public static final int bookmark_thumbnail = R.id.bookmark_thumbnail;
	public static final int bookmarksActionItem = R.id.bookmarksActionItem;
	public static final int bookmarksListView = R.id.bookmarksListView;
	/**
	 * Short generic names such as bottom, top, none and normal are still plain R.id entries. Each
	 * holds one ID, however many places declare it.
	 */
	public static final int bottom = R.id.bottom;
	/**
	 * A lookup with one of the com_appboy_ IDs finds a view only under a hierarchy that contains a
	 * view declared with that ID. Otherwise findViewById returns null.
	 */
	public static final int com_appboy_app_store_review_card_arrow = R.id
			.com_appboy_app_store_review_card_arrow;
	public static final int com_appboy_app_store_review_card_image = R.id
			.com_appboy_app_store_review_card_image;
	public static final int com_appboy_app_store_review_card_subtitle = R.id
			.com_appboy_app_store_review_card_subtitle;
	public static final int com_appboy_app_store_review_card_title = R.id
			.com_appboy_app_store_review_card_title;
	public static final int com_appboy_banner_image_card_image = R.id.com_appboy_banner_image_card_image;
	public static final int com_appboy_captioned_image_card_domain = R.id
			.com_appboy_captioned_image_card_domain;
	public static final int com_appboy_captioned_image_card_image = R.id
			.com_appboy_captioned_image_card_image;
	public static final int com_appboy_captioned_image_card_title_container = R.id
			.com_appboy_captioned_image_card_title_container;
	public static final int com_appboy_captioned_image_description = R.id
			.com_appboy_captioned_image_description;
	public static final int com_appboy_captioned_image_title = R.id.com_appboy_captioned_image_title;
	public static final int com_appboy_cross_promotion_large_addition_information_bar = R.id
			.com_appboy_cross_promotion_large_addition_information_bar;
	public static final int com_appboy_cross_promotion_large_card_image = R.id
			.com_appboy_cross_promotion_large_card_image;
	public static final int com_appboy_cross_promotion_large_card_price = R.id
			.com_appboy_cross_promotion_large_card_price;
	public static final int com_appboy_cross_promotion_large_card_review_count = R.id
			.com_appboy_cross_promotion_large_card_review_count;
	public static final int com_appboy_cross_promotion_large_card_star_rating = R.id
			.com_appboy_cross_promotion_large_card_star_rating;
	public static final int com_appboy_cross_promotion_large_card_subtitle = R.id
			.com_appboy_cross_promotion_large_card_subtitle;
	public static final int com_appboy_cross_promotion_large_card_title = R.id
			.com_appboy_cross_promotion_large_card_title;
	public static final int com_appboy_cross_promotion_large_card_title_container = R.id
			.com_appboy_cross_promotion_large_card_title_container;
	public static final int com_appboy_cross_promotion_large_description = R.id
			.com_appboy_cross_promotion_large_description;
	public static final int com_appboy_cross_promotion_small_card_image = R.id
			.com_appboy_cross_promotion_small_card_image;
	public static final int com_appboy_cross_promotion_small_card_price = R.id
			.com_appboy_cross_promotion_small_card_price;
	public static final int com_appboy_cross_promotion_small_card_recommendation_tab = R.id
			.com_appboy_cross_promotion_small_card_recommendation_tab;
	public static final int com_appboy_cross_promotion_small_card_review_count = R.id
			.com_appboy_cross_promotion_small_card_review_count;
	public static final int com_appboy_cross_promotion_small_card_star_rating = R.id
			.com_appboy_cross_promotion_small_card_star_rating;
	public static final int com_appboy_cross_promotion_small_card_subtitle = R.id
			.com_appboy_cross_promotion_small_card_subtitle;
	public static final int com_appboy_cross_promotion_small_card_title = R.id
			.com_appboy_cross_promotion_small_card_title;
	public static final int com_appboy_feed = R.id.com_appboy_feed;
	public static final int com_appboy_feed_empty_feed = R.id.com_appboy_feed_empty_feed;
	public static final int com_appboy_feed_loading_spinner = R.id.com_appboy_feed_loading_spinner;
	public static final int com_appboy_feed_network_error = R.id.com_appboy_feed_network_error;
	public static final int com_appboy_feed_root = R.id.com_appboy_feed_root;
	public static final int com_appboy_feed_transparent_full_bounds_container_view = R.id
			.com_appboy_feed_transparent_full_bounds_container_view;
	public static final int com_appboy_feedback = R.id.com_appboy_feedback;
	public static final int com_appboy_feedback_cancel = R.id.com_appboy_feedback_cancel;
	public static final int com_appboy_feedback_email = R.id.com_appboy_feedback_email;
	public static final int com_appboy_feedback_is_bug = R.id.com_appboy_feedback_is_bug;
	public static final int com_appboy_feedback_message = R.id.com_appboy_feedback_message;
	public static final int com_appboy_feedback_navigation_bar = R.id
			.com_appboy_feedback_navigation_bar;
	public static final int com_appboy_feedback_root = R.id.com_appboy_feedback_root;
	public static final int com_appboy_feedback_send = R.id.com_appboy_feedback_send;
	public static final int com_appboy_notification_content = R.id.com_appboy_notification_content;
	public static final int com_appboy_notification_icon = R.id.com_appboy_notification_icon;
	public static final int com_appboy_notification_time = R.id.com_appboy_notification_time;
	public static final int com_appboy_notification_title = R.id.com_appboy_notification_title;
	public static final int com_appboy_short_news_card_description = R.id
			.com_appboy_short_news_card_description;
	public static final int com_appboy_short_news_card_domain = R.id
			.com_appboy_short_news_card_domain;
	public static final int com_appboy_short_news_card_image = R.id.com_appboy_short_news_card_image;
	public static final int com_appboy_short_news_card_title = R.id.com_appboy_short_news_card_title;
	public static final int com_appboy_slideup_chevron = R.id.com_appboy_slideup_chevron;
	public static final int com_appboy_slideup_message = R.id.com_appboy_slideup_message;
	public static final int com_appboy_text_announcement_card_description = R.id
			.com_appboy_text_announcement_card_description;
	public static final int com_appboy_text_announcement_card_domain = R.id
			.com_appboy_text_announcement_card_domain;
	public static final int com_appboy_text_announcement_card_title = R.id
			.com_appboy_text_announcement_card_title;
	public static final int com_appboy_webview_activity_webview = R.id.com_appboy_webview_activity_webview;
	/**
	 * contentFrame and content_frame are different names and hence different IDs. Looking up a
	 * view with one will not find a view declared with the other.
	 */
	public static final int contentFrame = R.id.contentFrame;
	public static final int content_frame = R.id.content_frame;
	public static final int deckViewIndicator = R.id.deckViewIndicator;
	public static final int deckViewPager = R.id.deckViewPager;
	public static final int default_activity_button = R.id.default_activity_button;
	public static final int delete = R.id.delete;
	public static final int dialogTitle = R.id.dialogTitle;
	public static final int dialogTitleContainer = R.id.dialogTitleContainer;
	public static final int drawer_layout = R.id.drawer_layout;
	public static final int expand_activities_button = R.id.expand_activities_button;
	public static final int externalBrowser = R.id.externalBrowser;
	public static final int favoritesGridView = R.id.favoritesGridView;
	public static final int favorites_plus_button = R.id.favorites_plus_button;
	public static final int forward = R.id.forward;
	public static final int horizontalDivider1 = R.id.horizontalDivider1;
	public static final int hybrid = R.id.hybrid;
	public static final int icon = R.id.icon;
	public static final int image = R.id.image;
	public static final int indicator = R.id.indicator;
	public static final int issueViewFrame = R.id.issueViewFrame;
	public static final int left_drawer = R.id.left_drawer;
	public static final int list_item = R.id.list_item;
	public static final int logButtonTitle = R.id.logButtonTitle;
	/**
	 * The mediaController names mix camelCase and underscores, for example mediaControllerTitle
	 * next to mediaController_seekBar. Each right-hand side must match its R.id spelling exactly,
	 * so copy the spelling rather than the pattern when adding one.
	 */
	public static final int mediaControllerAlbum = R.id.mediaControllerAlbum;
	public static final int mediaControllerArtist = R.id.mediaControllerArtist;
	public static final int mediaControllerButtonsFrame = R.id.mediaControllerButtonsFrame;
	public static final int mediaControllerFrame = R.id.mediaControllerFrame;
	public static final int mediaControllerSeekbarFrame = R.id.mediaControllerSeekbarFrame;
	public static final int mediaControllerTitle = R.id.mediaControllerTitle;
	public static final int mediaController_CurrentItemInfo = R.id.mediaController_CurrentItemInfo;
	public static final int mediaController_elapsedTime = R.id.mediaController_elapsedTime;
	public static final int mediaController_fastForward_button = R.id.mediaController_fastForward_button;
	public static final int mediaController_next_button = R.id.mediaController_next_button;
	public static final int mediaController_playPause_button = R.id.mediaController_playPause_button;
	public static final int mediaController_previous_button = R.id.mediaController_previous_button;
	public static final int mediaController_rewind_button = R.id.mediaController_rewind_button;
	public static final int mediaController_seekBar = R.id.mediaController_seekBar;
	public static final int mediaController_totalTime = R.id.mediaController_totalTime;
	public static final int mediaVideoView = R.id.mediaVideoView;
	public static final int menuItemGroup = R.id.menuItemGroup;
	/**
	 * The navigation_drawer_ entries sit before nav_drawer_, out of strict alphabetical order.
	 * Field order is irrelevant because each initializer reads only R.id.
	 */
	public static final int navigation_drawer_item_icon = R.id.navigation_drawer_item_icon;
	public static final int navigation_drawer_item_title = R.id.navigation_drawer_item_title;
	public static final int nav_drawer_button = R.id.nav_drawer_button;
	public static final int nav_drawer_new_items = R.id.nav_drawer_new_items;
	public static final int none = R.id.none;
	public static final int normal = R.id.normal;
	public static final int overlay = R.id.overlay;
	public static final int pager = R.id.pager;
	public static final int playlistActionItem = R.id.playlistActionItem;
	public static final int playlistItemFrame = R.id.playlistItemFrame;
	public static final int playlistItemPlayingIndicator = R.id.playlistItemPlayingIndicator;
	public static final int playlistItemTextBottomLine = R.id.playlistItemTextBottomLine;
	public static final int playlistItemTextTopLine = R.id.playlistItemTextTopLine;
	public static final int playlistItemTotalTime = R.id.playlistItemTotalTime;
	public static final int playlistItemTotalTimeFrame = R.id.playlistItemTotalTimeFrame;
	public static final int playlistItemVerticalDivider = R.id.playlistItemVerticalDivider;
	public static final int playlistList = R.id.playlistList;
	public static final int playlistMediaController = R.id.playlistMediaController;
	public static final int playlistView = R.id.playlistView;
	public static final int progress = R.id.progress;
	public static final int progress_number = R.id.progress_number;
	public static final int progress_percent = R.id.progress_percent;
	public static final int reload = R.id.reload;
	public static final int remove_bookmark_button = R.id.remove_bookmark_button;
	public static final int satellite = R.id.satellite;
	public static final int scrubber = R.id.scrubber;
	public static final int scrubberContent = R.id.scrubberContent;
	public static final int scrubberHandle = R.id.scrubberHandle;
	public static final int scrubberSeekBar = R.id.scrubberSeekBar;
	public static final int scrubberVerticalName = R.id.scrubberVerticalName;
	public static final int scrubber_drawer = R.id.scrubber_drawer;
	public static final int scrubber_indicator = R.id.scrubber_indicator;
	public static final int scrubber_thumbnail = R.id.scrubber_thumbnail;
	public static final int shareActionItem = R.id.shareActionItem;
	public static final int slide = R.id.slide;
	public static final int slideShowFrame = R.id.slideShowFrame;
	public static final int slideShowPageIndicator = R.id.slideShowPageIndicator;
	public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
	public static final int tag = R.id.tag;
	public static final int terrain = R.id.terrain;
	public static final int title = R.id.title;
	public static final int tocActionItem = R.id.tocActionItem;
	public static final int top = R.id.top;
	public static final int towerFrame = R.id.towerFrame;
	public static final int triangle = R.id.triangle;
	public static final int turn_overlay = R.id.turn_overlay;
	public static final int underline = R.id.underline;
	public static final int verticalFrame = R.id.verticalFrame;
	public static final int vertical_name = R.id.vertical_name;
	public static final int view_pager = R.id.view_pager;
	/**
	 * webview_dialog and the three webview_dialog_ entries after it are four separate IDs. The
	 * shared prefix is naming only, and nothing here ties the later ones to the dialog.
	 */
	public static final int webview_dialog = R.id.webview_dialog;
	public static final int webview_dialog_expand_button = R.id.webview_dialog_expand_button;
	public static final int webview_dialog_loading_progress = R.id.webview_dialog_loading_progress;
	/**
	 * Last entry. A new ID must first be declared in resources so that R.id gains the field, and
	 * only then gets a line here reading it under the same name.
	 */
	public static final int webview_dialog_webview = R.id.webview_dialog_webview;
}
