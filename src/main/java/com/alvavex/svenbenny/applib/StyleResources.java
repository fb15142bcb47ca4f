/*
 * Gives each style a fixed int id in the form set out on the class comment, with fields for the
 * Appboy card, feed, feedback and slideup styles, the app's own widget, popup, scrubber and
 * animation styles, and its theme. Three fields are blank finals assigned in the static block; the
 * rest are constants compiled into any class that reads them.
 */
package com.alvavex.svenbenny.applib;

/**
 * Style ids use type byte 0x0c, as in Theme_AlvaVexTheme = 0x7f0c006e, which is style entry 0x6e.
 * An underscore in a field name stands for a dot in the style name. The values must match the
 * packaged resource table, or setTheme and style lookups resolve to another style or fail.
 */
public final class StyleResources {
	/**
	 * Entries start at 0 and climb to 0x76 at Widget_TabPageIndicator, with gaps such as 0x41,
	 * 0x45 and 0x48 to 0x4b that no field here uses.
	 */
	public static final int ActionBarButtonStyle = 0x7f0c0000;
	public static final int ActionBarIssueTitleText = 0x7f0c0001;
	/**
	 * Nested names such as Appboy_Cards_AppStoreReview_Title sit next to their parents only in the
	 * numbering; the int carries no link to Appboy_Cards, and any parent relation belongs to the
	 * style resource, not to this number.
	 */
	public static final int Appboy = 0x7f0c0002;
	public static final int Appboy_Button = 0x7f0c0003;
	public static final int Appboy_Cards = 0x7f0c0004;
	public static final int Appboy_Cards_AppStoreReview = 0x7f0c0005;
	public static final int Appboy_Cards_AppStoreReview_Arrow = 0x7f0c0006;
	public static final int Appboy_Cards_AppStoreReview_Image = 0x7f0c0007;
	public static final int Appboy_Cards_AppStoreReview_Subtitle = 0x7f0c0008;
	public static final int Appboy_Cards_AppStoreReview_Title = 0x7f0c0009;
	public static final int Appboy_Cards_BannerImage = 0x7f0c000a;
	public static final int Appboy_Cards_BannerImage_Image = 0x7f0c000b;
	public static final int Appboy_Cards_CaptionedImage = 0x7f0c000c;
	public static final int Appboy_Cards_CaptionedImage_Description = 0x7f0c000d;
	public static final int Appboy_Cards_CaptionedImage_Domain = 0x7f0c000e;
	public static final int Appboy_Cards_CaptionedImage_Image = 0x7f0c000f;
	public static final int Appboy_Cards_CaptionedImage_Title = 0x7f0c0010;
	public static final int Appboy_Cards_CaptionedImage_Title_Container = 0x7f0c0011;
	public static final int Appboy_Cards_CrossPromotionLarge = 0x7f0c0012;
	public static final int Appboy_Cards_CrossPromotionLarge_AdditionInformationBar = 0x7f0c0013;
	public static final int Appboy_Cards_CrossPromotionLarge_Description = 0x7f0c0014;
	public static final int Appboy_Cards_CrossPromotionLarge_Image = 0x7f0c0015;
	public static final int Appboy_Cards_CrossPromotionLarge_Price = 0x7f0c0016;
	public static final int Appboy_Cards_CrossPromotionLarge_RatingBar = 0x7f0c0017;
	public static final int Appboy_Cards_CrossPromotionLarge_ReviewCount = 0x7f0c0018;
	public static final int Appboy_Cards_CrossPromotionLarge_Subtitle = 0x7f0c0019;
	public static final int Appboy_Cards_CrossPromotionLarge_Title = 0x7f0c001a;
	public static final int Appboy_Cards_CrossPromotionLarge_Title_Container = 0x7f0c001b;
	public static final int Appboy_Cards_CrossPromotionSmall = 0x7f0c001c;
	public static final int Appboy_Cards_CrossPromotionSmall_Image = 0x7f0c001d;
	/**
	 * CrossPromotionSmall and its sub-styles run from 0x1c to 0x24, one consecutive entry each.
	 */
	public static final int Appboy_Cards_CrossPromotionSmall_Layout = 0x7f0c001e;
	public static final int Appboy_Cards_CrossPromotionSmall_Price = 0x7f0c001f;
	public static final int Appboy_Cards_CrossPromotionSmall_RatingBar = 0x7f0c0020;
	public static final int Appboy_Cards_CrossPromotionSmall_RecommendationTab = 0x7f0c0021;
	public static final int Appboy_Cards_CrossPromotionSmall_ReviewCount = 0x7f0c0022;
	public static final int Appboy_Cards_CrossPromotionSmall_Subtitle = 0x7f0c0023;
	public static final int Appboy_Cards_CrossPromotionSmall_Title = 0x7f0c0024;
	public static final int Appboy_Cards_ShortNews = 0x7f0c0025;
	public static final int Appboy_Cards_ShortNews_Description = 0x7f0c0026;
	public static final int Appboy_Cards_ShortNews_Domain = 0x7f0c0027;
	public static final int Appboy_Cards_ShortNews_Image = 0x7f0c0028;
	public static final int Appboy_Cards_ShortNews_Title = 0x7f0c0029;
	public static final int Appboy_Cards_TextAnnouncement = 0x7f0c002a;
	public static final int Appboy_Cards_TextAnnouncement_Description = 0x7f0c002b;
	public static final int Appboy_Cards_TextAnnouncement_Domain = 0x7f0c002c;
	public static final int Appboy_Cards_TextAnnouncement_Title = 0x7f0c002d;
	public static final int Appboy_EventContent = 0x7f0c002e;
	public static final int Appboy_EventContent_Time = 0x7f0c002f;
	public static final int Appboy_EventContent_Title = 0x7f0c0030;
	public static final int Appboy_Feed = 0x7f0c0031;
	public static final int Appboy_Feed_Empty = 0x7f0c0032;
	public static final int Appboy_Feed_List = 0x7f0c0033;
	public static final int Appboy_Feed_NetworkErrorBody = 0x7f0c0034;
	public static final int Appboy_Feed_NetworkErrorTitle = 0x7f0c0035;
	public static final int Appboy_Feedback = 0x7f0c0036;
	public static final int Appboy_Feedback_EmailEditText = 0x7f0c0037;
	public static final int Appboy_Feedback_IsBugCheckBox = 0x7f0c0038;
	public static final int Appboy_Feedback_Layout = 0x7f0c0039;
	public static final int Appboy_Feedback_MessageEditText = 0x7f0c003a;
	public static final int Appboy_Feedback_NavigationBar = 0x7f0c003b;
	public static final int Appboy_Feedback_NavigationBarCancelButton = 0x7f0c003c;
	public static final int Appboy_Feedback_NavigationBarSendButton = 0x7f0c003d;
	public static final int Appboy_Slideup = 0x7f0c003e;
	public static final int Appboy_Slideup_Chevron = 0x7f0c003f;
	public static final int Appboy_Slideup_Message = 0x7f0c0040;
	/**
	 * The Appboy block ends at 0x40, and numbering skips 0x41 before BookmarkSpinnerText.
	 */
	public static final int BookmarkSpinnerText = 0x7f0c0042;
	/**
	 * Blank final set to 0x43 in the static block, between BookmarkSpinnerText at 0x42 and
	 * BookmarksDialogStyle at 0x44; because it is not a constant, it is read from this class at
	 * run time and cannot be a switch case label.
	 */
	public static final int BookmarksAnimationStyle;
	public static final int BookmarksDialogStyle = 0x7f0c0044;
	public static final int ButtonBar = 0x7f0c0046;
	public static final int ButtonBarButton = 0x7f0c0047;
	public static final int FullscreenFragment = 0x7f0c004c;
	public static final int FullscreenFragment_noAnimation = 0x7f0c004d;
	/**
	 * LicensesPopup gets 0x51 in the static block; its declared neighbours are 0x4d and 0x53.
	 */
	public static final int LicensesPopup;
	public static final int MainAnimationStyle = 0x7f0c0053;
	public static final int MediaActivityFragment = 0x7f0c0054;
	public static final int ModalPopup = 0x7f0c0055;
	/**
	 * With underscores read as dots, ModalPopup_flip and ModalPopup_zoom name ModalPopup.flip and
	 * ModalPopup.zoom, entries 0x56 and 0x57.
	 */
	public static final int ModalPopup_flip = 0x7f0c0056;
	public static final int ModalPopup_zoom = 0x7f0c0057;
	public static final int NavDrawerButtonStyle = 0x7f0c0058;
	public static final int NavDrawerNewItemStyle = 0x7f0c0059;
	public static final int OrientationLockStyle = 0x7f0c005d;
	/**
	 * PlaylistAnimationStyle takes 0x5f from the static block, between OrientationLockStyle at
	 * 0x5d and PopupFlipAnimation_Window at 0x60.
	 */
	public static final int PlaylistAnimationStyle;
	public static final int PopupFlipAnimation_Window = 0x7f0c0060;
	public static final int PopupZoomAnimation_Window = 0x7f0c0061;
	public static final int ScrubberContentStyle = 0x7f0c0064;
	public static final int ScrubberGalleryStyle = 0x7f0c0065;
	public static final int ScrubberHandleStyle = 0x7f0c0066;
	public static final int ScrubberSeekbarStyle = 0x7f0c0067;
	public static final int ScrubberStyle = 0x7f0c0068;
	public static final int ScrubberTitleStyle = 0x7f0c0069;
	public static final int TOCAnimationStyle = 0x7f0c006c;
	public static final int TextAppearance_TabPageIndicator = 0x7f0c006d;
	/**
	 * The compiler accepts any int here, so a LayoutResources or StringResources id passed where a
	 * style id is expected still compiles; only the 0x0c type byte marks a value as a style.
	 */
	public static final int Theme_AlvaVexTheme = 0x7f0c006e;
	public static final int Theme_PageIndicatorDefaults = 0x7f0c0070;
	public static final int WebViewFragment = 0x7f0c0071;
	public static final int Widget = 0x7f0c0072;
	public static final int Widget_ActivityChooserView = 0x7f0c0073;
	public static final int Widget_IconPageIndicator = 0x7f0c0074;
	public static final int Widget_AlvaVex_ActionBar = 0x7f0c0075;
	/**
	 * Last style entry, 0x76.
	 */
	public static final int Widget_TabPageIndicator = 0x7f0c0076;

	static {
		// Assigns the three blank finals above exactly once each; if a value here duplicated an
		// initialized constant, the compiler would not object and two names would share one style.
		BookmarksAnimationStyle = 0x7f0c0043;
		LicensesPopup = 0x7f0c0051;
		PlaylistAnimationStyle = 0x7f0c005f;
	}
}
