/*
 * Jackson binds the app configuration JSON into private fields and nested mapping classes, and the
 * getters flatten that tree into single values such as keys, URLs, flags and sizes. The nested
 * classes are bound by their public field names, so a JSON key must match a field name exactly,
 * for example print_enabled. Some integration getters check their section for null and return null
 * or false when it is absent, while the others need their section to be present. The up-to-date
 * flag has no JsonProperty mapping; it starts false and changes through setUpToDate.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class AppConfig {
    /**
     * Primitive fields such as this flag and inclusive_issue_id become false or 0 when their key
     * is missing from the JSON.
     */
    @JsonProperty("test_device")
    private boolean test_device;

    @JsonProperty("sharing")
    private Sharing sharing;

    @JsonProperty("live_window")
    private LiveWindow live_window;

    @JsonProperty("integrations")
    private Integrations integrations;

    @JsonProperty("subscription_api")
    private SubscriptionApi subscription_api;

    @JsonProperty("issue_image_url_template")
    private String issue_image_url_template;

    @JsonProperty("subscription_image_url_template")
    private String subscription_image_url_template;

    @JsonProperty("forgotten_password_url")
    private String forgotten_password_url;

    @JsonProperty("inclusive_issue_id")
    private int inclusive_issue_id;

    public final boolean isTestDevice() {
        return test_device;
    }

    public final String getSubscriptionApiState() {
        return subscription_api.state;
    }

    public final boolean isSubscriptionApiEnabled() {
        // Any state except the exact string "inactive" counts as enabled, so "active" or an
        // unknown value returns true. The comparison is case-sensitive, so "Inactive" also returns
        // true.
        return !subscription_api.state.equals("inactive");
    }

    /**
     * The my-account getters read through subscription_api and its my_account_view section, so
     * both must have been present in the JSON.
     */
    public final boolean isMyAccountViewInitialLaunch() {
        return subscription_api.my_account_view.initial_launch;
    }

    public final int getMyAccountViewWidth() {
        return subscription_api.my_account_view.width;
    }

    public final int getMyAccountViewHeight() {
        return subscription_api.my_account_view.height;
    }

    public final String getMyAccountViewUrl() {
        return subscription_api.my_account_view.url;
    }

    /**
     * Both promotion getters need the promotion section of subscription_api to be present.
     */
    public final String getPromotionCode() {
        return subscription_api.promotion.code;
    }

    public final String getPromotionMessage() {
        return subscription_api.promotion.message;
    }

    public final String getIssueImageUrlTemplate() {
        return issue_image_url_template;
    }

    public final String getSubscriptionImageUrlTemplate() {
        return subscription_image_url_template;
    }

    public final String getLocalyticsKey() {
        // Returns null when the localytics section is absent; getOmnitureKey, getFlurryKey,
        // getGoogleAnalyticsKey and getAppBoyKey handle an absent section the same way.
        return integrations.localytics != null ? integrations.localytics.key : null;
    }

    public final String getOmnitureKey() {
        return integrations.omniture != null ? integrations.omniture.key : null;
    }

    public final boolean isOmnitureOfflineReportingEnabled() {
        // Unlike getOmnitureKey, this method and getOmnitureTrackingServer read the omniture
        // section with no null check, so they need that section to be present.
        return integrations.omniture.offline_reporting;
    }

    public final String getOmnitureTrackingServer() {
        return integrations.omniture.tracking_server;
    }

    public final String getFlurryKey() {
        return integrations.flurry != null ? integrations.flurry.key : null;
    }

    public final String getGoogleAnalyticsKey() {
        return integrations.google != null ? integrations.google.key : null;
    }

    public final boolean isAppBoyEnabled() {
        // The presence of the appboy section alone means enabled, even if its key is null.
        return integrations.appboy != null;
    }

    public final String getAppBoyKey() {
        return integrations.appboy != null ? integrations.appboy.key : null;
    }

    public final boolean isFiksuEnabled() {
        // Returns true even for an empty fiksu object, since only non-null is checked.
        return integrations.fiksu != null;
    }

    public final String getTapjoyKey() {
        // All three tapjoy getters need the tapjoy section to be present; each returns one of its
        // string fields unchanged.
        return integrations.tapjoy.key;
    }

    public final String getTapjoySecret() {
        return integrations.tapjoy.secret;
    }

    public final String getTapjoyActionId() {
        return integrations.tapjoy.zactionid;
    }

    public final int getLiveWindowHeight() {
        // The live window getters need the live_window section; width and height are 0 when the
        // section omits them.
        return live_window.height;
    }

    public final int getLiveWindowWidth() {
        return live_window.width;
    }

    public final String getLiveWindowUrl() {
        return live_window.url;
    }

    public final boolean showLiveWindowExternalBrowserButton() {
        return live_window.show_external_browser_button;
    }

    public final boolean isSharingEnabled() {
        // The sharing getters need the sharing section. Sharing and printing are separate flags,
        // so printing can be on while sharing is off.
        return sharing.enabled;
    }

    public final boolean isPrintEnabled() {
        return sharing.print_enabled;
    }

    public final String getSharingUrl() {
        return sharing.url;
    }

    public final String getForgottenPasswordUrl() {
        return forgotten_password_url;
    }

    public final int getInclusiveIssueId() {
        return inclusive_issue_id;
    }

    /**
     * Local freshness flag with no JsonProperty mapping; the constructor sets it false.
     */
    private boolean isUpToDate;

    public AppConfig() {
        isUpToDate = false;
    }

    public final boolean isUpToDate() {
        return isUpToDate;
    }

    public final void setUpToDate(boolean upToDate) {
        isUpToDate = upToDate;
    }

    // JSON mapping classes for nested properties

    private static class Sharing {
        public boolean enabled, print_enabled;
        public String url;
    }

    private static class LiveWindow {
        public int width, height;
        public String url;
        public boolean show_external_browser_button;
    }

    /**
     * Each member is one optional third-party section and is null when its key is absent from the
     * JSON.
     */
    private static class Integrations {
        public Localytics localytics;
        public Omniture omniture;
        public Flurry flurry;
        public GoogleAnalytics google;
        public AppBoy appboy;
        public Fiksu fiksu;
        public TapJoy tapjoy;
    }

    private static class Localytics {
        public String key;
    }

    private static class Omniture {
        public String key, tracking_server;
        public boolean offline_reporting;
    }

    private static class Flurry {
        public String key;
    }

    private static class GoogleAnalytics {
        public String key;
    }

    private static class AppBoy {
        public String key;
    }

    private static class Fiksu {
        // We don't need anything else from this, just the fact that
        // the enclosing object is defined and non-null.
    }

    private static class TapJoy {
        public String key, secret, zactionid;
    }

    private static class MyAccountView {
        public int width, height;
        public boolean initial_launch;
        public String url;
    }

    private static class Promotion {
        public String code;
        public String message;
    }

    /**
     * isSubscriptionApiEnabled compares state against "inactive"; the two nested sections feed the
     * my-account and promotion getters.
     */
    private static class SubscriptionApi {
        public String state;
        public MyAccountView my_account_view;
        public Promotion promotion;
    }

}
