/*
 * Maps string names to the int ids Android uses to fetch text, packed like the style ids but with
 * type byte 0x0b, so app_name = 0x7f0b000a is entry 10. Each field holds only an id: the text
 * stays in the packaged resources and is read through calls such as Resources.getString or
 * Context.getString. Twenty-two fields are blank finals filled in by the static block at the end,
 * and the rest are constants fixed at declaration.
 */
package com.alvavex.svenbenny.applib;

public final class StringResources {
	/**
	 * Entries run from 0 here to 0x102 at wizard_prevButton_text; an index above 0xff still fits,
	 * because the entry part is the low 16 bits of the id.
	 */
	public static final int about_build_no_string = 0x7f0b0000;
	public static final int about_license_button_title = 0x7f0b0001;
	public static final int about_alvavex_title = 0x7f0b0002;
	public static final int about_open_demo_button_title = 0x7f0b0003;
	public static final int about_title = 0x7f0b0004;
	public static final int about_version_string = 0x7f0b0005;
	/**
	 * These three blank finals take 0x06, 0x07 and 0x08 in the static block, filling the run
	 * between about_version_string at 0x05 and all_issues_title at 0x09.
	 */
	public static final int activity_chooser_view_see_all;
	public static final int activitychooserview_choose_application;
	public static final int alerts_title;
	public static final int all_issues_title = 0x7f0b0009;
	public static final int app_name = 0x7f0b000a;
	public static final int archive_button_text = 0x7f0b000b;
	public static final int archive_dialog_message = 0x7f0b000c;
	public static final int archive_dialog_title = 0x7f0b000d;
	public static final int archive_title = 0x7f0b000e;
	public static final int auth_client_needs_enabling_title = 0x7f0b000f;
	public static final int auth_client_needs_installation_title = 0x7f0b0010;
	public static final int auth_client_needs_update_title = 0x7f0b0011;
	public static final int auth_client_play_services_err_notification_msg = 0x7f0b0012;
	public static final int auth_client_requested_by_msg = 0x7f0b0013;
	public static final int auth_client_using_bad_version_title = 0x7f0b0014;
	/**
	 * brand_api_key, brand_google_public_key and the other brand fields are only lookup handles
	 * for string entries; whatever text those entries carry is read at run time and is not stored
	 * in this class.
	 */
	public static final int brand_api_key = 0x7f0b0015;
	public static final int brand_app_name = 0x7f0b0016;
	public static final int brand_google_public_key = 0x7f0b0017;
	public static final int brand_id = 0x7f0b0018;
	public static final int brand_start_in = 0x7f0b0019;
	public static final int cancel_button_text = 0x7f0b001a;
	public static final int cancel_dialog_text = 0x7f0b001b;
	public static final int cancel_dialog_title = 0x7f0b001c;
	public static final int cancel_toast_fail = 0x7f0b001d;
	public static final int cancel_toast_success = 0x7f0b001e;
	/**
	 * Numbering steps from cancel_toast_success at 0x1e straight to 0x20, so names that sit next
	 * to each other do not always have adjacent ids.
	 */
	public static final int com_appboy_api_key = 0x7f0b0020;
	public static final int com_appboy_app_store_review_card_image_content_description = 0x7f0b0021;
	public static final int com_appboy_app_store_review_card_subtitle = 0x7f0b0022;
	public static final int com_appboy_app_store_review_card_title = 0x7f0b0023;
	public static final int com_appboy_banner_image_card_image_content_description = 0x7f0b0024;
	public static final int com_appboy_cross_promotion_small_card_image_content_description = 0x7f0b0025;
	public static final int com_appboy_feed_connection_error_body = 0x7f0b0026;
	public static final int com_appboy_feed_connection_error_title = 0x7f0b0027;
	public static final int com_appboy_feed_empty = 0x7f0b0028;
	public static final int com_appboy_feedback_form_cancel = 0x7f0b0029;
	public static final int com_appboy_feedback_form_email = 0x7f0b002a;
	public static final int com_appboy_feedback_form_invalid_email = 0x7f0b002b;
	public static final int com_appboy_feedback_form_invalid_message = 0x7f0b002c;
	public static final int com_appboy_feedback_form_is_bug = 0x7f0b002d;
	public static final int com_appboy_feedback_form_message = 0x7f0b002e;
	public static final int com_appboy_feedback_form_send = 0x7f0b002f;
	/**
	 * The twelve-hour and twenty-four-hour formats are separate entries at 0x30 and 0x31; nothing
	 * in this class chooses between them.
	 */
	public static final int com_appboy_notification_time_twelve_hour_format = 0x7f0b0030;
	public static final int com_appboy_notification_time_twenty_four_hour_format = 0x7f0b0031;
	/**
	 * Blank final set to 0x32 in the static block, between the time formats above and
	 * com_appboy_recommendation_free at 0x33.
	 */
	public static final int com_appboy_push_gcm_sender_id;
	public static final int com_appboy_recommendation_free = 0x7f0b0033;
	public static final int com_appboy_short_news_card_image_content_description = 0x7f0b0034;
	public static final int common_google_play_services_enable_button = 0x7f0b0035;
	public static final int common_google_play_services_enable_text = 0x7f0b0036;
	public static final int common_google_play_services_enable_title = 0x7f0b0037;
	public static final int common_google_play_services_install_button = 0x7f0b0038;
	public static final int common_google_play_services_install_text_phone = 0x7f0b0039;
	public static final int common_google_play_services_install_text_tablet = 0x7f0b003a;
	public static final int common_google_play_services_install_title = 0x7f0b003b;
	public static final int common_google_play_services_invalid_account_text = 0x7f0b003c;
	public static final int common_google_play_services_invalid_account_title = 0x7f0b003d;
	public static final int common_google_play_services_network_error_text = 0x7f0b003e;
	public static final int common_google_play_services_network_error_title = 0x7f0b003f;
	public static final int common_google_play_services_unknown_issue = 0x7f0b0040;
	public static final int common_google_play_services_unsupported_date_text = 0x7f0b0041;
	public static final int common_google_play_services_unsupported_text = 0x7f0b0042;
	public static final int common_google_play_services_unsupported_title = 0x7f0b0043;
	public static final int common_google_play_services_update_button = 0x7f0b0044;
	public static final int common_google_play_services_update_text = 0x7f0b0045;
	public static final int common_google_play_services_update_title = 0x7f0b0046;
	public static final int common_signin_button_text = 0x7f0b0047;
	public static final int common_signin_button_text_long = 0x7f0b0048;
	/**
	 * compressProgressBarTitle and the two compress messages are blank finals set to 0x49, 0x4a
	 * and 0x4b, just before connecting_text at 0x4c; decompress_error_notification_message
	 * likewise gets 0x4e, between its declared neighbours at 0x4d and 0x4f.
	 */
	public static final int compressProgressBarTitle;
	public static final int compress_error_notification_message;
	public static final int compress_notification_message;
	public static final int connecting_text = 0x7f0b004c;
	public static final int decompressProgressBarTitle = 0x7f0b004d;
	public static final int decompress_error_notification_message;
	public static final int decompress_notification_message = 0x7f0b004f;
	public static final int delete_button = 0x7f0b0050;
	public static final int device_id_title = 0x7f0b0051;
	/**
	 * NO, OK and YES are entries 0x52, 0x53 and 0x54, and the next field jumps to 0x56.
	 */
	public static final int dialog_button_NO = 0x7f0b0052;
	public static final int dialog_button_OK = 0x7f0b0053;
	public static final int dialog_button_YES = 0x7f0b0054;
	public static final int downloaded_issues_title = 0x7f0b0056;
	public static final int downloaded_progress = 0x7f0b0057;
	/**
	 * Plural and singular wording are two separate ids, 0x58 and 0x59; nothing in this class picks
	 * one by count.
	 */
	public static final int expired_issues_dialog_message_plur = 0x7f0b0058;
	public static final int expired_issues_dialog_message_sing = 0x7f0b0059;
	public static final int export_compression_page_description = 0x7f0b005a;
	public static final int export_compression_page_title = 0x7f0b005b;
	public static final int export_connect_page_description = 0x7f0b005c;
	public static final int export_connect_page_title = 0x7f0b005d;
	public static final int export_done_page_description = 0x7f0b005e;
	public static final int export_done_page_title = 0x7f0b005f;
	public static final int export_export_page_description = 0x7f0b0060;
	public static final int export_export_page_title = 0x7f0b0061;
	public static final int export_externalMedia_state_read_only = 0x7f0b0062;
	public static final int export_externalMedia_state_unknown = 0x7f0b0063;
	public static final int export_select_albums_page_description = 0x7f0b0064;
	public static final int export_select_albums_page_title = 0x7f0b0065;
	public static final int export_title = 0x7f0b0066;
	public static final int externalBrowserActionBarTitle = 0x7f0b0067;
	/**
	 * failLoadDemoIssue is set to 0x68 in the static block; the next field,
	 * favoritesActionBarTitle, is 0x6a, so 0x69 belongs to no field here.
	 */
	public static final int failLoadDemoIssue;
	public static final int favoritesActionBarTitle = 0x7f0b006a;
	/**
	 * Set to 0x6b in the static block, between favoritesActionBarTitle at 0x6a and
	 * favorites_download_message at 0x6c.
	 */
	public static final int favorites_already_added;
	public static final int favorites_download_message = 0x7f0b006c;
	public static final int favorites_download_title = 0x7f0b006d;
	public static final int favorites_empty = 0x7f0b006e;
	public static final int favorites_title = 0x7f0b006f;
	/**
	 * feedback_title gets 0x70 in the static block, one below hello at 0x71.
	 */
	public static final int feedback_title;
	public static final int hello = 0x7f0b0071;
	public static final int help_title = 0x7f0b0072;
	public static final int import_connect_page_description = 0x7f0b0073;
	public static final int import_connect_page_title = 0x7f0b0074;
	public static final int import_decompression_page_description = 0x7f0b0075;
	public static final int import_decompression_page_title = 0x7f0b0076;
	public static final int import_done_page_description = 0x7f0b0077;
	public static final int import_done_page_title = 0x7f0b0078;
	public static final int import_export_title = 0x7f0b0079;
	public static final int import_import_page_description = 0x7f0b007a;
	public static final int import_import_page_title = 0x7f0b007b;
	public static final int import_introduction_page_description = 0x7f0b007c;
	public static final int import_introduction_page_title = 0x7f0b007d;
	public static final int import_title = 0x7f0b007e;
	public static final int inclusive_issue_download_dialog_text = 0x7f0b007f;
	public static final int inclusive_issue_download_dialog_title = 0x7f0b0080;
	/**
	 * Search ids start at 0x82 after a jump from 0x80, and library_edittext_hint below skips again
	 * from 0x86 to 0x88.
	 */
	public static final int issues_search_default = 0x7f0b0082;
	public static final int issues_search_empty = 0x7f0b0083;
	public static final int issues_search_hint = 0x7f0b0084;
	public static final int issues_search_title = 0x7f0b0085;
	public static final int issues_title = 0x7f0b0086;
	public static final int library_edittext_hint = 0x7f0b0088;
	public static final int license_apache_2_0 = 0x7f0b008a;
	public static final int license_eventBus_contactInfo = 0x7f0b008b;
	public static final int license_eventBus_copyright_info = 0x7f0b008c;
	public static final int license_eventBus_homePage = 0x7f0b008d;
	public static final int license_eventBus_license_info = 0x7f0b008e;
	public static final int license_eventBus_title = 0x7f0b008f;
	public static final int license_genericfilter_contactInfo = 0x7f0b0090;
	public static final int license_genericfilter_copyright_info = 0x7f0b0091;
	public static final int license_genericfilter_homePage = 0x7f0b0092;
	public static final int license_genericfilter_license_info = 0x7f0b0093;
	public static final int license_genericfilter_title = 0x7f0b0094;
	public static final int license_pagerslidingtabstrip_contactInfo = 0x7f0b0095;
	public static final int license_pagerslidingtabstrip_copyright_info = 0x7f0b0096;
	public static final int license_pagerslidingtabstrip_homePage = 0x7f0b0097;
	public static final int license_pagerslidingtabstrip_license_info = 0x7f0b0098;
	public static final int license_pagerslidingtabstrip_title = 0x7f0b0099;
	public static final int license_pinch_contactInfo = 0x7f0b009a;
	public static final int license_pinch_copyright_info = 0x7f0b009b;
	public static final int license_pinch_homePage = 0x7f0b009c;
	public static final int license_pinch_license_info = 0x7f0b009d;
	public static final int license_pinch_title = 0x7f0b009e;
	/**
	 * sqlitecursorloader ends at 0xa3, then license_title takes 0xa4 before viewpageindicator
	 * resumes the five-id pattern at 0xa5 to 0xa9.
	 */
	public static final int license_sqlitecursorloader_contactInfo = 0x7f0b009f;
	public static final int license_sqlitecursorloader_copyright_info = 0x7f0b00a0;
	public static final int license_sqlitecursorloader_homePage = 0x7f0b00a1;
	public static final int license_sqlitecursorloader_license_info = 0x7f0b00a2;
	public static final int license_sqlitecursorloader_title = 0x7f0b00a3;
	public static final int license_title = 0x7f0b00a4;
	public static final int license_viewpageindicator_contactInfo = 0x7f0b00a5;
	public static final int license_viewpageindicator_copyright_info = 0x7f0b00a6;
	public static final int license_viewpageindicator_homePage = 0x7f0b00a7;
	public static final int license_viewpageindicator_license_info = 0x7f0b00a8;
	public static final int license_viewpageindicator_title = 0x7f0b00a9;
	/**
	 * Numbering jumps from 0xa9 to 0xad here.
	 */
	public static final int live_title = 0x7f0b00ad;
	public static final int location_client_powered_by_google = 0x7f0b00ae;
	public static final int metered_download_dialog_negative_button = 0x7f0b00af;
	public static final int metered_download_dialog_positive_button = 0x7f0b00b0;
	public static final int metered_download_dialog_text = 0x7f0b00b1;
	public static final int metered_download_dialog_title = 0x7f0b00b2;
	public static final int migrate_msg = 0x7f0b00b3;
	public static final int migrate_progress_msg = 0x7f0b00b4;
	public static final int migrate_title = 0x7f0b00b5;
	public static final int migration_done_failed_prefix = 0x7f0b00b6;
	public static final int migration_done_failed_suffix = 0x7f0b00b7;
	public static final int migration_done_title = 0x7f0b00b8;
	public static final int my_issues_title = 0x7f0b00b9;
	public static final int myaccount_title = 0x7f0b00ba;
	public static final int new_issue_string = 0x7f0b00bb;
	public static final int no_internet_connection = 0x7f0b00bc;
	/**
	 * nowreading_title gets 0xbf in the static block, after no_internet_connection at 0xbc and
	 * before open_link_dialog_header_message at 0xc0.
	 */
	public static final int nowreading_title;
	public static final int open_link_dialog_header_message = 0x7f0b00c0;
	public static final int open_link_dialog_title = 0x7f0b00c1;
	/**
	 * The five playlist blank finals receive 0xc2 through 0xc6 in the static block, in the order
	 * they are declared here.
	 */
	public static final int playlistActionBarTitle;
	public static final int playlist_artist_album_separator;
	public static final int playlist_unknown_album;
	public static final int playlist_unknown_artist;
	public static final int playlist_unknown_title;
	/**
	 * push_gcm_sender_id (0xc7) and com_appboy_push_gcm_sender_id (0x32) are distinct ids, so each
	 * resolves its own entry even if the texts match.
	 */
	public static final int push_gcm_sender_id;
	public static final int push_new_issue_message = 0x7f0b00c8;
	/**
	 * read_now_message and read_now_title take 0xc9 and 0xca, right after push_new_issue_message
	 * at 0xc8 and before service_plus_url at 0xcb.
	 */
	public static final int read_now_message;
	public static final int read_now_title;
	/**
	 * Holds the id of an entry, not a URL; the text is read from resources at run time.
	 */
	public static final int service_plus_url = 0x7f0b00cb;
	/**
	 * The two shareactionprovider ids, 0xcc and 0xcd, are set in the static block.
	 */
	public static final int shareactionprovider_share_with;
	public static final int shareactionprovider_share_with_application;
	public static final int sharingActionBarTitle = 0x7f0b00ce;
	public static final int single_issue_amazon_mib_missing = 0x7f0b00cf;
	public static final int single_issue_decompress_failed = 0x7f0b00d0;
	public static final int single_issue_download_dialog_negative_button = 0x7f0b00d1;
	public static final int single_issue_download_dialog_text = 0x7f0b00d2;
	public static final int single_issue_download_dialog_title = 0x7f0b00d3;
	public static final int single_issue_download_failed = 0x7f0b00d4;
	public static final int single_issue_download_title = 0x7f0b00d5;
	public static final int single_issue_license_app_fail = 0x7f0b00d6;
	public static final int single_issue_no_internet_message = 0x7f0b00d7;
	public static final int single_issue_no_internet_title = 0x7f0b00d8;
	public static final int singleissue_open_wifi_settings = 0x7f0b00d9;
	/**
	 * Store ids begin at 0xec, after a jump from 0xd9 at singleissue_open_wifi_settings.
	 */
	public static final int store_buy_issue_button = 0x7f0b00ec;
	public static final int store_download_failed = 0x7f0b00ed;
	public static final int store_download_issue_button = 0x7f0b00ee;
	public static final int store_downloading = 0x7f0b00ef;
	public static final int store_free_issue_button = 0x7f0b00f0;
	public static final int store_read_issue_button = 0x7f0b00f1;
	public static final int store_ready_to_download = 0x7f0b00f2;
	public static final int store_ready_to_read = 0x7f0b00f3;
	public static final int subscribe_button_text = 0x7f0b00f4;
	public static final int subscription_active_text = 0x7f0b00f5;
	public static final int subscriptions_popup_title = 0x7f0b00f6;
	public static final int textHint = 0x7f0b00f7;
	/**
	 * title_activity_media_activity_fragment is 0xfa, after a gap from textHint at 0xf7.
	 */
	public static final int title_activity_media_activity_fragment = 0x7f0b00fa;
	public static final int tocActionBarTitle = 0x7f0b00fb;
	public static final int unable_to_fetch_appconfig = 0x7f0b00fc;
	public static final int unable_to_fetch_library = 0x7f0b00fd;
	public static final int unable_to_start_download = 0x7f0b00fe;
	public static final int unread_issues_title = 0x7f0b00ff;
	/**
	 * The wizard button ids close the list at 0x100 to 0x102, past the one-byte range but well
	 * inside the 16-bit entry field.
	 */
	public static final int wizard_doneButton_text = 0x7f0b0100;
	public static final int wizard_nextButton_text = 0x7f0b0101;
	public static final int wizard_prevButton_text = 0x7f0b0102;

	static {
		// Assigns all twenty-two blank finals, each exactly once as Java requires, in declaration
		// order, and each value falls between the ids of the initialized fields around it; the
		// compiler does not object if a value here duplicates a constant, and then two names would
		// fetch the same entry.
		activity_chooser_view_see_all = 0x7f0b0006;
		activitychooserview_choose_application = 0x7f0b0007;
		alerts_title = 0x7f0b0008;
		com_appboy_push_gcm_sender_id = 0x7f0b0032;
		compressProgressBarTitle = 0x7f0b0049;
		compress_error_notification_message = 0x7f0b004a;
		compress_notification_message = 0x7f0b004b;
		decompress_error_notification_message = 0x7f0b004e;
		failLoadDemoIssue = 0x7f0b0068;
		favorites_already_added = 0x7f0b006b;
		feedback_title = 0x7f0b0070;
		nowreading_title = 0x7f0b00bf;
		playlistActionBarTitle = 0x7f0b00c2;
		playlist_artist_album_separator = 0x7f0b00c3;
		playlist_unknown_album = 0x7f0b00c4;
		playlist_unknown_artist = 0x7f0b00c5;
		playlist_unknown_title = 0x7f0b00c6;
		// Lands between playlist_unknown_title at 0xc6 and read_now_message at 0xc9, next to
		// push_new_issue_message at 0xc8 in the declarations.
		push_gcm_sender_id = 0x7f0b00c7;
		read_now_message = 0x7f0b00c9;
		read_now_title = 0x7f0b00ca;
		shareactionprovider_share_with = 0x7f0b00cc;
		shareactionprovider_share_with_application = 0x7f0b00cd;
	}
}
