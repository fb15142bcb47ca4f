/*
 * Jackson fills an issue's id, text, URLs, preview images and per-store product identifiers from
 * JSON, and the getters return these fields as stored. Entitlement and freshness are local flags
 * outside the JSON mapping. Both are false after construction and change only through their
 * setters.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the JSON value population of an issue from the library.
 */
public final class ServicePlusIssue {
    @JsonProperty("id")
    private long id;

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    @JsonProperty("released_at")
    private String released_at;

    @JsonProperty("content_url")
    private String content_url;

    /**
     * Primitive int, so it is 0 when the JSON omits mib_id.
     */
    @JsonProperty("mib_id")
    private int mib_id;

    @JsonProperty("preview_images")
    private ArrayList<String> preview_images;

    @JsonProperty("additional_file_url")
    private String additional_file_url;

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

    public final String getReleaseDate() {
        return released_at;
    }

    public final String getContentUrl() {
        return content_url;
    }

    public final int getMibId() {
        return mib_id;
    }

    public final List<String> getPreviewImages() {
        // Returns the bound list itself, so changes the caller makes show up in this issue.
        return preview_images;
    }

    public final String getAdditionalFileUrl() {
        return additional_file_url;
    }

    public final String getProductIdentifier(String store) {
        // Needs product_identifiers to be present; an unknown store name yields null from
        // HashMap.get.
        return product_identifiers.get(store);
    }

    private boolean isEntitled;
    private boolean isUpToDate;

    public final boolean isEntitled() {
        return isEntitled;
    }

    public final void setEntitled(boolean entitled) {
        isEntitled = entitled;
    }

    public final boolean isUpToDate() {
        return isUpToDate;
    }

    public final void setUpToDate(boolean upToDate) {
        isUpToDate = upToDate;
    }

    public ServicePlusIssue() {
        isEntitled = false;
        isUpToDate = false;
    }
}
