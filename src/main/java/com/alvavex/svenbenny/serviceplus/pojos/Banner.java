/*
 * Jackson binds a banner's image and link strings from JSON, and the getters return them
 * unchanged, or null when they are absent.
 */
package com.alvavex.svenbenny.serviceplus.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class Banner {
    @JsonProperty("image")
    private String mImage;

    @JsonProperty("link")
    private String mLink;

    public final String getImage() {
        return mImage;
    }

    public final String getLink() {
        return mLink;
    }
}
