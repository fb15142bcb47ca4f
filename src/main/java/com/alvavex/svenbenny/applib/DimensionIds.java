/*
 * Republishes the dimension resource IDs that the Android build generates in R.dimen as static int
 * constants on DimensionIds, one field per dimension, each named after the R.dimen field it reads.
 * Nothing here computes or resolves a size. Each field holds only the integer ID and has the same
 * value as its R.dimen counterpart. Callers turn that ID into pixels through Resources. No field
 * reads another, so the fields share no state and need no call order.
 */
package com.alvavex.svenbenny.applib;

/**
 * Declared final, so it cannot be subclassed. It has no methods, so its only behaviour is the
 * static initialization of its fields, and that reads R.dimen and nothing else.
 */
public final class DimensionIds
{
	/**
	 * Holds a resource ID, not a size. Resources.getDimension returns the size in pixels as a
	 * float, getDimensionPixelSize rounds it to an int, and getDimensionPixelOffset truncates it.
	 * For 10dp on a density-1.5 screen these give 15.0, 15 and 15. For 11dp they give 16.5, 17 and
	 * 16.
	 */
	public static final int action_bar_icon_vertical_padding = R.dimen.action_bar_icon_vertical_padding;
	public static final int action_bar_size = R.dimen.action_bar_size;
	/**
	 * The right-hand side must name a dimension that exists in the resources. If that resource is
	 * removed or renamed, R.dimen loses the field and this line stops compiling, which keeps the
	 * two lists in step.
	 */
	public static final int bookmark_dialog_height = R.dimen.bookmark_dialog_height;
	public static final int bookmark_item_height = R.dimen.bookmark_item_height;
	public static final int bookmark_item_padding = R.dimen.bookmark_item_padding;
	public static final int bookmark_item_padding_half = R.dimen.bookmark_item_padding_half;
	public static final int bookmark_space_width = R.dimen.bookmark_space_width;
	public static final int bookmark_text_margin = R.dimen.bookmark_text_margin;
	public static final int bookmark_thumbnail_size = R.dimen.bookmark_thumbnail_size;
	public static final int bookmarks_text_size = R.dimen.bookmarks_text_size;
	/**
	 * The com_appboy_ entries are copied like the rest. This class adds nothing to them, so their
	 * values are fixed entirely by the resource files that declare them.
	 */
	public static final int com_appboy_card_background_border_bottom = R.dimen.com_appboy_card_background_border_bottom;
	public static final int com_appboy_card_background_border_left = R.dimen.com_appboy_card_background_border_left;
	public static final int com_appboy_card_background_border_right = R.dimen.com_appboy_card_background_border_right;
	public static final int com_appboy_card_background_border_top = R.dimen.com_appboy_card_background_border_top;
	public static final int com_appboy_card_background_corner_radius = R.dimen.com_appboy_card_background_corner_radius;
	public static final int com_appboy_card_background_shadow_bottom = R.dimen.com_appboy_card_background_shadow_bottom;
	public static final int com_appboy_card_background_shadow_radius = R.dimen.com_appboy_card_background_shadow_radius;
	public static final int com_appboy_feed_max_width = R.dimen.com_appboy_feed_max_width;
	public static final int config_prefDialogWidth = R.dimen.config_prefDialogWidth;
	/**
	 * Breaking the expression before the dot is only line wrapping. Java allows whitespace around
	 * the dot, so this is the same R.dimen field access as on the single-line entries.
	 */
	public static final int default_circle_indicator_gap_width = R.dimen
			.default_circle_indicator_gap_width;
	public static final int default_circle_indicator_radius = R.dimen
			.default_circle_indicator_radius;
	public static final int default_circle_indicator_stroke_width = R.dimen
			.default_circle_indicator_stroke_width;
	public static final int default_deckViewIndicator_radius = R.dimen
			.default_deckViewIndicator_radius;
	public static final int default_deckViewIndicator_strokeWidth = R.dimen
			.default_deckViewIndicator_strokeWidth;
	public static final int default_line_indicator_gap_width = R.dimen
			.default_line_indicator_gap_width;
	public static final int default_line_indicator_line_width = R.dimen
			.default_line_indicator_line_width;
	public static final int default_line_indicator_stroke_width = R.dimen
			.default_line_indicator_stroke_width;
	public static final int default_nav_drawer_branding_logo_max_height = R.dimen
			.default_nav_drawer_branding_logo_max_height;
	public static final int default_nav_drawer_branding_logo_min_height = R.dimen
			.default_nav_drawer_branding_logo_min_height;
	public static final int default_nav_drawer_branding_logo_width = R.dimen
			.default_nav_drawer_branding_logo_width;
	public static final int default_nav_drawer_button_height = R.dimen
			.default_nav_drawer_button_height;
	public static final int default_nav_drawer_icon_height = R.dimen.default_nav_drawer_icon_height;
	public static final int default_nav_drawer_icon_margin_left = R.dimen
			.default_nav_drawer_icon_margin_left;
	public static final int default_nav_drawer_icon_margin_right = R.dimen
			.default_nav_drawer_icon_margin_right;
	public static final int default_nav_drawer_icon_width = R.dimen.default_nav_drawer_icon_width;
	public static final int default_nav_drawer_new_item_text_height = R.dimen
			.default_nav_drawer_new_item_text_height;
	public static final int default_nav_drawer_new_item_text_width = R.dimen
			.default_nav_drawer_new_item_text_width;
	public static final int default_nav_drawer_shadow_width = R.dimen
			.default_nav_drawer_shadow_width;
	public static final int default_nav_drawer_text_padding_left = R.dimen
			.default_nav_drawer_text_padding_left;
	public static final int default_nav_drawer_width = R.dimen.default_nav_drawer_width;
	public static final int default_rectPageIndicator_cornerRadius = R.dimen
			.default_rectPageIndicator_cornerRadius;
	public static final int default_rectPageIndicator_gapWidth = R.dimen
			.default_rectPageIndicator_gapWidth;
	public static final int default_rectPageIndicator_maxRectHeight = R.dimen
			.default_rectPageIndicator_maxRectHeight;
	public static final int default_rectPageIndicator_minRectHeight = R.dimen
			.default_rectPageIndicator_minRectHeight;
	public static final int default_rectPageIndicator_rectWidth = R.dimen
			.default_rectPageIndicator_rectWidth;
	public static final int default_scrubber_height = R.dimen.default_scrubber_height;
	public static final int default_scrubber_items_spacing = R.dimen.default_scrubber_items_spacing;
	public static final int default_scrubber_preview_height = R.dimen.default_scrubber_preview_height;
	public static final int default_scrubber_preview_width = R.dimen.default_scrubber_preview_width;
	public static final int default_scrubber_slider_height = R.dimen.default_scrubber_slider_height;
	public static final int default_scrubber_title_textview_height = R.dimen
			.default_scrubber_title_textview_height;
	public static final int default_slideShowIndicator_radius = R.dimen
			.default_slideShowIndicator_radius;
	public static final int default_slideShowIndicator_strokeWidth = R.dimen
			.default_slideShowIndicator_strokeWidth;
	public static final int default_title_indicator_clip_padding = R.dimen
			.default_title_indicator_clip_padding;
	public static final int default_title_indicator_footer_indicator_height = R.dimen
			.default_title_indicator_footer_indicator_height;
	public static final int default_title_indicator_footer_indicator_underline_padding = R.dimen
			.default_title_indicator_footer_indicator_underline_padding;
	public static final int default_title_indicator_footer_line_height = R.dimen
			.default_title_indicator_footer_line_height;
	public static final int default_title_indicator_footer_padding = R.dimen
			.default_title_indicator_footer_padding;
	public static final int default_title_indicator_text_size = R.dimen
			.default_title_indicator_text_size;
	public static final int default_title_indicator_title_padding = R.dimen
			.default_title_indicator_title_padding;
	public static final int default_title_indicator_top_padding = R.dimen
			.default_title_indicator_top_padding;
	/**
	 * The ID itself says nothing about the sign or size of the dimension. Whatever value the
	 * resource holds, negative or not, appears only after the ID is resolved through Resources.
	 */
	public static final int favorites_item_negative_padding = R.dimen.favorites_item_negative_padding;
	public static final int favorites_item_padding = R.dimen.favorites_item_padding;
	public static final int hotZoneMargin = R.dimen.hotZoneMargin;
	public static final int license_fragment_paddingBottom = R.dimen.license_fragment_paddingBottom;
	public static final int license_fragment_paddingLeft = R.dimen.license_fragment_paddingLeft;
	public static final int license_fragment_paddingRight = R.dimen.license_fragment_paddingRight;
	public static final int license_fragment_paddingTop = R.dimen.license_fragment_paddingTop;
	public static final int license_horizontalDivider_height = R.dimen.license_horizontalDivider_height;
	public static final int license_horizontalDivider_marginTop = R.dimen.license_horizontalDivider_marginTop;
	public static final int license_info_padding = R.dimen.license_info_padding;
	public static final int license_title_padding = R.dimen.license_title_padding;
	/**
	 * Resource IDs are assigned by the build and may differ from one build to the next. These ints
	 * are fit to pass around at runtime but not to persist, for example in saved state or
	 * preferences.
	 */
	public static final int playlistItem_height_selected = R.dimen.playlistItem_height_selected;
	public static final int playlistItem_height_unselected = R.dimen.playlistItem_height_unselected;
	public static final int playlistItem_text_large_size = R.dimen.playlistItem_text_large_size;
	public static final int playlistItem_totalTime_width = R.dimen.playlistItem_totalTime_width;
	public static final int push_library_row_height = R.dimen.push_library_row_height;
	public static final int scroll_transition_trigger_diff = R.dimen.scroll_transition_trigger_diff;
	/**
	 * This entry is just another dimension ID. Nothing here compares it against the screen, so any
	 * such test lives with the caller that resolves it.
	 */
	public static final int tablet_screen_size = R.dimen.tablet_screen_size;
	/**
	 * Each teethbar_ entry is an independent ID. The minimum and maximum rect heights, for
	 * instance, are separate fields. Any check that one is not larger than the other can only
	 * happen after both are resolved.
	 */
	public static final int teethbar_corner_radius = R.dimen.teethbar_corner_radius;
	public static final int teethbar_gap_width = R.dimen.teethbar_gap_width;
	public static final int teethbar_max_rect_height = R.dimen.teethbar_max_rect_height;
	public static final int teethbar_min_rect_height = R.dimen.teethbar_min_rect_height;
	public static final int teethbar_rect_width = R.dimen.teethbar_rect_width;
	public static final int teethbar_selected_outline_thickness = R.dimen.teethbar_selected_outline_thickness;
	public static final int teethbar_top_margin = R.dimen.teethbar_top_margin;
	/**
	 * Static initializers run in source order. Every field reads only R.dimen and none reads
	 * another field of this class, so entries can be reordered or inserted anywhere without
	 * changing any value.
	 */
	public static final int teethbar_unselected_outline_thickness = R.dimen.teethbar_unselected_outline_thickness;
}
