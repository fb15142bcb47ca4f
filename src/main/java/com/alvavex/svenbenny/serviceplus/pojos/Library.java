/*
 * Jackson binds a library JSON document into id lists, nested mapping records and a category map.
 * The getters turn the records into plain id lists or look up values by id. Active subscriptions
 * and expired products are records pairing an id with an expires_at string; lookups scan them in
 * order and return the first match. Absent sections are handled differently per getter: some
 * return null or -1, while getCategories returns an empty list. The up-to-date flag is local state
 * that starts false.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the value population of the JSON structure of a given library.
 */
public final class Library {
    @JsonProperty("available_issues")
    private List<Long> available_issues;

    @JsonProperty("entitlements")
    private List<Long> entitlements;

    @JsonProperty("featured_content")
    private FeaturedContent featured_content;

    @JsonProperty("banners")
    private List<Banner> banners;

    @JsonProperty("available_subscription_products")
    private List<Long> available_subscription_products;

    @JsonProperty("active_subscription_products")
    private List<SubscriptionProduct> active_subscription_products;

    /**
     * The JSON key expiry_dates fills this list, whose entries pair an issue_id with expires_at.
     */
    @JsonProperty("expiry_dates")
    private List<ExpiredProduct> expired_products;

    @JsonProperty("categories")
    @JsonDeserialize(as=HashMap.class)
    private HashMap<String, List<Long>> categories;

    @JsonProperty("banner_display_time")
    private int banner_display_time;

    public final List<Long> getAvailableIssues() {
        return available_issues;
    }

    public final List<Long> getEntitlements() {
        return entitlements;
    }

    public final String getFeaturedContentType() {
        return featured_content != null ? featured_content.content_type : null;
    }

    // Returns -1 if there is no featured content
    public final long getFeaturedContentId() {
        return featured_content != null ? featured_content.id : -1;
    }

    public final boolean hasFeaturedContent() {
        // Lets callers tell real absence apart from the -1 returned by getFeaturedContentId.
        return featured_content != null;
    }

    public final List<Long> getAvailableSubscriptionProducts() {
        return available_subscription_products;
    }

    public final List<Banner> getBanners() {
        return banners;
    }

    public final List<Long> getActiveSubscriptionProducts() {
        // Builds a new list of ids in JSON order. It reads active_subscription_products without a
        // null check, so that section must be present.
        List<Long> result = new ArrayList<Long>();

        for(SubscriptionProduct sp : active_subscription_products) {
            result.add(sp.id);
        }

        return result;
    }

    public final String getSubscriptionExpiryDate(int subscriptionId) {
        String expiryDate = null;

        // The int argument is widened to long for each comparison; the first match's expires_at is
        // returned, or null if no product matches.
        for(SubscriptionProduct subscription : active_subscription_products) {
            if(subscription.id == subscriptionId) {
                expiryDate = subscription.expires_at;
                break;
            }
        }

        return expiryDate;
    }

    public final List<Long> getExpiredProducts() {
        // Returns null, not an empty list, when expiry_dates was absent; an empty JSON array gives
        // an empty list.
        List<Long> expiredProducts = null;

        if(expired_products != null) {
            expiredProducts = new ArrayList<Long>();

            for(ExpiredProduct product : expired_products) {
                expiredProducts.add(product.issue_id);
            }
        }

        return expiredProducts;
    }

    public final String getExpiredProductExpiryDate(long issueId) {
        String expiryDate = null;

        // Returns the first entry's expiry for this issue id; the result is null if the list is
        // absent or nothing matches.
        if(expired_products != null) {
            for(ExpiredProduct product : expired_products) {
                if(product.issue_id == issueId) {
                    expiryDate = product.expires_at;
                    break;
                }
            }
        }

        return expiryDate;
    }

    public final List<String> getCategories() {
        // Always a new list, empty when categories was absent. Its order follows HashMap
        // iteration, so it is unspecified.
        List<String> categoryList = new ArrayList<String>();

        if(categories != null) {
            categoryList.addAll(categories.keySet());
        }

        return categoryList;
    }

    // Returns null if there are no issues for that category
    public final List<Long> getIssuesInCategory(String category) {
        // Needs categories to be non-null; HashMap.get gives null for an unknown category name.
        return categories.get(category);
    }

    public final int getBannerDisplayTime() {
        return banner_display_time;
    }

    /**
     * Local freshness flag with no JsonProperty mapping; the constructor sets it false.
     */
    private boolean isUpToDate;

    public Library() {
        isUpToDate = false;
    }

    public final boolean isUpToDate() {
        return isUpToDate;
    }

    public final void setUpToDate(boolean upToDate) {
        isUpToDate = upToDate;
    }

    // These are only here for JSON de-serialisation

    private static class FeaturedContent {
        public long id;
        public String content_type;
    }

    private static class SubscriptionProduct {
        public long id;
        public String expires_at;
    }

    private static class ExpiredProduct {
        public long issue_id;
        public String expires_at;
    }
}
