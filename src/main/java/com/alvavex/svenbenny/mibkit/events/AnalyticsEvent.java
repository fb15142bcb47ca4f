/*
 * Represents one analytics event as a description, a screen tag and a map of string parameters,
 * and defines the string constants used as event descriptions and as parameter keys. Callers fill
 * the public fields directly. Some key constants share a value: REPORT_ATTR_PARAM_EXIT_ARTICLE and
 * ATTR_PARAM_ARTICLE are both "article", and REPORT_ATTR_PARAM_DURATION and
 * ATTR_PARAM_VIDEO_DURATION are both "duration".
 */
package com.alvavex.svenbenny.mibkit.events;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {

    /**
     * Starts as an empty, non-null map. Values are strings, so numbers such as a price or a
     * duration are stored as text. Keys with equal values collide, so the second put with
     * "article" or "duration" replaces the first.
     */
    public Map<String,String> mParameters = new HashMap<String,String>();

    /**
     * Both stay null until a caller assigns them.
     */
    public String mEventDescription = null;
    public String mScreenTag = null;

    /**
     * Event description values are the human-readable strings themselves, not codes, so changing
     * one changes what is recorded.
     */
    public static final String DESC_ISSUE_OPENED = "Issue Opened";

    public static final String REPORT_ATTR_PARAM_EXIT_ARTICLE = "article";
    public static final String REPORT_ATTR_PARAM_ISSUE_SIZE = "issue size";
    public static final String REPORT_ATTR_PARAM_DOWNLOAD_TIME = "download time";

    public static final String READ_SCREEN = "Reading";

    public static final String DESC_APP_EXIT = "App Exit";
    public static final String REPORT_ATTR_PARAM_DURATION = "duration";
    public static final String DESC_ISSUE_DELIVERED = "Issue Delivered";
    public static final String DESC_ISSUE_DELIVERY_FAILED = "Issue Delivery Failed";
    public static final String DESC_ARTICLE_EXITED = "Article Viewed";
    public static final String ATTR_PARAM_ARTICLE = "article";
    public static final String ATTR_PARAM_ARTICLES_READ = "articles read";
    public static final String REPORT_ATTR_PARAM_PCT_READ = "pct read";

    public static final String ATTR_PARAM_ISSUE = "issue";

    public static final String DESC_ARTICLE_ENTERED = "Article Entered";

    public static final String DESC_ARTICLE_SHARED = "Article Shared";
    public static final String ATTR_PARAM_SHARE_METHOD = "method";
    public static final String ATTR_PARAM_SHARED_PAGES = "shared pages";

    public static final String ATTR_PARAM_TYPE = "type";
    public static final String ATTR_PARAM_LINK_TYPE = "link type";
    public static final String ATTR_PARAM_LINK = "link";
    public static final String DESC_LINK_INVOKED = "Link Area";

    public static final String DESC_VERTICAL_BOOKMARKED = "Vertical Bookmarked";

    public static final String DESC_VIDEO_PLAYED = "Video Played";
    public static final String ATTR_PARAM_VIDEO_ID = "video id";
    public static final String ATTR_PARAM_VIDEO_DURATION = "duration";

    public static final String DESC_GESTURE = "Gesture";
    public static final String ATTR_PARAM_GESTURE = "gesture";

    public static final String DESC_ITEM_PURCHASED = "Item purchased";
    public static final String ATTR_PARAM_PRICE = "price";
    public static final String ATTR_PARAM_CURRENCY = "currency";
    public static final String ATTR_PARAM_NAV_METHOD = "navigation method";

}
