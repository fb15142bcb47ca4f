/*
 * Holds int resource ids for integer and flag settings, each a public static final int that
 * callers pass to a resource lookup to read the actual value. The class has no logic. Because the
 * fields are compile-time constants, classes that use them keep the value they were built with
 * until they are rebuilt.
 */
package com.alvavex.svenbenny.applib;

/**
 * Final with no instance members, so it serves only as a namespace; fields are kept in lexical
 * order of name.
 */
public final class IntegerResources {

    public static final int bookmarks_fullscreen = 2131099648;
    public static final int brand_appboy_enabled = 2131099649;
    public static final int brand_live_enabled = 2131099650;
    public static final int brand_push_enabled = 2131099651;
    public static final int brand_search_enabled = 2131099652;
    public static final int brand_store_enabled = 2131099653;
    public static final int com_appboy_push_gcm_messaging_registration_enabled = 2131099654;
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
    /**
     * The amazon and google single-issue entries are separate ids, so each is looked up and
     * changed on its own.
     */
    public static final int is_single_issue_app_amazon = 2131099667;
    public static final int is_single_issue_app_google = 2131099668;
    public static final int notify_decompress_complete = 2131099670;
    public static final int override_zoom_in_web_activity = 2131099671;
    public static final int playlist_fullscreen = 2131099672;
    public static final int teethbar_auto_scale = 2131099675;
    public static final int teethbar_centered = 2131099676;
    public static final int teethbar_fades = 2131099677;
    public static final int teethbar_static = 2131099678;
    public static final int use_em_fullscreen_html_handling = 2131099679;
    public static final int use_external_fullscreen_video = 2131099680;
}
