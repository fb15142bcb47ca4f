/*
 * Holds int color resource ids that other classes pass to Resources.getColor, as DrawerToggle does
 * when it picks the action bar's resting color. The class is a flat table of public static final
 * int constants with no logic, and each name maps to one id. The 110 values are all distinct and
 * fill one unbroken run from the lowest to the highest. Because the fields are compile-time
 * constants, classes that read them keep the value they were built with until they are rebuilt.
 */
package com.alvavex.svenbenny.applib;

/**
 * Final with no instance members, so it serves only as a namespace for the constants. Fields are
 * listed in lexical order of their names, not in order of their values, so a field placed by name
 * does not necessarily hold the next value in sequence.
 */
public final class ColorResources {

    /**
     * From here the fields take consecutive values in name order, rising by one per field. An id
     * only means something to the resource lookup it belongs to, so a number must not be changed
     * by hand or given to a different name.
     */
    public static final int black_overlay = 2131165185;
    public static final int bookmark_background = 2131165186;
    public static final int bookmark_background_selected = 2131165187;
    public static final int bookmark_divider = 2131165188;
    public static final int brand_background_color = 2131165189;
    public static final int brand_color = 2131165190;
    public static final int brand_scrubber_color = 2131165191;
    public static final int brand_scrubber_text_color = 2131165192;
    public static final int brand_secondary_background_color = 2131165193;
    public static final int brand_tab_bar_color = 2131165194;
    public static final int brand_text_color = 2131165195;
    public static final int brand_text_color_dimmed = 2131165196;
    /**
     * This value sits outside the consecutive run that the fields around it follow; the next field
     * in name order drops back into the run, so value order and name order part here.
     */
    public static final int com_appboy_button = 2131165290;
    public static final int com_appboy_button_disabled = 2131165197;
    public static final int com_appboy_button_enabled = 2131165198;
    public static final int com_appboy_card_background_border = 2131165199;
    public static final int com_appboy_card_background_shadow = 2131165200;
    public static final int com_appboy_card_title_container = 2131165201;
    public static final int com_appboy_cross_promotion_card_price = 2131165202;
    public static final int com_appboy_cross_promotion_card_review_count = 2131165203;
    public static final int com_appboy_cross_promotion_card_subtitle = 2131165204;
    public static final int com_appboy_cross_promotion_large_card_additional_information_bar = 2131165205;
    public static final int com_appboy_cross_promotion_small_card_recommendation_tab_text = 2131165206;
    public static final int com_appboy_custom_notification_content = 2131165207;
    public static final int com_appboy_custom_notification_time = 2131165208;
    public static final int com_appboy_custom_notification_title = 2131165209;
    public static final int com_appboy_description = 2131165210;
    public static final int com_appboy_domain = 2131165211;
    public static final int com_appboy_feedback_form_background = 2131165212;
    public static final int com_appboy_feedback_form_is_bug = 2131165213;
    public static final int com_appboy_feedback_form_navigation_bar_background = 2131165214;
    public static final int com_appboy_newsfeed_swipe_refresh_color_1 = 2131165215;
    public static final int com_appboy_newsfeed_swipe_refresh_color_2 = 2131165216;
    public static final int com_appboy_newsfeed_swipe_refresh_color_3 = 2131165217;
    public static final int com_appboy_newsfeed_swipe_refresh_color_4 = 2131165218;
    public static final int com_appboy_slideup_background = 2131165219;
    public static final int com_appboy_title = 2131165220;
    public static final int common_action_bar_splitter = 2131165221;
    public static final int common_signin_btn_dark_text_default = 2131165222;
    public static final int common_signin_btn_dark_text_disabled = 2131165223;
    public static final int common_signin_btn_dark_text_focused = 2131165224;
    public static final int common_signin_btn_dark_text_pressed = 2131165225;
    public static final int common_signin_btn_default_background = 2131165226;
    public static final int common_signin_btn_light_text_default = 2131165227;
    public static final int common_signin_btn_light_text_disabled = 2131165228;
    public static final int common_signin_btn_light_text_focused = 2131165229;
    public static final int common_signin_btn_light_text_pressed = 2131165230;
    /**
     * These two sign-in text entries, the two vpi theme entries at the end and the earlier appboy
     * button entry are the five values above vpi__bright_foreground_inverse_holo_light's, so they
     * sit at the top of the range even though their names are spread through the table.
     */
    public static final int common_signin_btn_text_dark = 2131165291;
    public static final int common_signin_btn_text_light = 2131165292;
    public static final int content_frame_background = 2131165231;
    /**
     * DrawerToggle uses this as the action bar color when the fragment back stack holds at most
     * one entry, and blends from it toward opaque black while the drawer slides open.
     */
    public static final int custom_actionbar_background_color = 2131165232;
    public static final int custom_actionbar_text_color = 2131165233;
    public static final int default_circle_indicator_fill_color = 2131165234;
    public static final int default_circle_indicator_page_color = 2131165235;
    public static final int default_circle_indicator_stroke_color = 2131165236;
    public static final int default_deckViewIndicator_fillColor = 2131165237;
    public static final int default_deckViewIndicator_pageColor = 2131165238;
    public static final int default_deckViewIndicator_strokeColor = 2131165239;
    public static final int default_favoritestarcolor_fillColor = 2131165240;
    public static final int default_favoritestarcolor_outlineColor = 2131165241;
    public static final int default_line_indicator_selected_color = 2131165242;
    public static final int default_line_indicator_unselected_color = 2131165243;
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
    public static final int download_button_background = 2131165255;
    public static final int nav_drawer_text_dark = 2131165256;
    public static final int nav_drawer_text_light = 2131165257;
    public static final int playlist_background = 2131165258;
    public static final int playlist_divider = 2131165259;
    public static final int playlist_item_selected = 2131165260;
    public static final int playlist_text = 2131165261;
    public static final int playlist_text_selected = 2131165262;
    public static final int scrubber_indicator_color = 2131165263;
    /**
     * Sorted as text, the grey shades do not follow their numeric suffix: solid_grey_20 comes
     * after solid_grey_180 and solid_grey_90 comes last, so find a shade by its full name.
     * solid_grey_40 is the shade DrawerToggle uses as the action bar color when the back stack
     * holds more than one entry.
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
    public static final int vpi__background_holo_dark = 2131165282;
    public static final int vpi__background_holo_light = 2131165283;
    public static final int vpi__bright_foreground_disabled_holo_dark = 2131165284;
    public static final int vpi__bright_foreground_disabled_holo_light = 2131165285;
    public static final int vpi__bright_foreground_holo_dark = 2131165286;
    public static final int vpi__bright_foreground_holo_light = 2131165287;
    public static final int vpi__bright_foreground_inverse_holo_dark = 2131165288;
    public static final int vpi__bright_foreground_inverse_holo_light = 2131165289;
    /**
     * The two theme entries close the table and hold its two highest values.
     */
    public static final int vpi__dark_theme = 2131165293;
    public static final int vpi__light_theme = 2131165294;
}
