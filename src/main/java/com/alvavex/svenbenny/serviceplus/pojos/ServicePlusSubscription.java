/*
 * Jackson fills a subscription's id, text, image sizes, secondary images, availability flags and
 * per-store product identifiers from JSON, and the getters return them as stored. A freshness flag
 * outside the JSON mapping starts false and changes only through setUpToDate.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the JSON value population of a subscription from the library.
 */
public final class ServicePlusSubscription {
    @JsonProperty("id")
    private long id;

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    /**
     * Width and height are bound as strings, not numbers, so callers must parse them if they need
     * sizes.
     */
    @JsonProperty("image_width")
    private String image_width;

    @JsonProperty("image_height")
    private String image_height;

    @JsonProperty("secondary_images")
    private ArrayList<String> secondary_images;

    /**
     * The available and display_in_issues_grid flags are false when their keys are missing.
     */
    @JsonProperty("available")
    private boolean available;

    @JsonProperty("display_in_issues_grid")
    private boolean display_in_issues_grid;

    @JsonProperty("product_identifiers")
    @JsonDeserialize(as=HashMap.class)
    private HashMap<String, String> product_identifiers;

    public final long getId() {
        return id;
    }

    public final String getTitle() {
        return title;
    }

    public final String getDescription() {
        return description;
    }

    public final String getProductIdentifier(String store) {
        // Needs product_identifiers to be present; an unknown store name returns null.
        return product_identifiers.get(store);
    }

    public final boolean isAvailable() {
        return available;
    }

    public final boolean displayInIssuesGrid() {
        return display_in_issues_grid;
    }

    public final List<String> getSecondaryImages() {
        // Returns the bound list itself, not a copy.
        return secondary_images;
    }

    public final String getImageWidth() {
        return image_width;
    }

    public final String getImageHeight() {
        return image_height;
    }

    private boolean isUpToDate;

    public final boolean isUpToDate() {
        return isUpToDate;
    }

    public final void setUpToDate(boolean upToDate) {
        isUpToDate = upToDate;
    }

    public ServicePlusSubscription() {
        isUpToDate = false;
    }
}
