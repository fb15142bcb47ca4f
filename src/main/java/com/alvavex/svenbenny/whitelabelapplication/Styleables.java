package com.alvavex.svenbenny.whitelabelapplication;

import com.serendipity.voguethailand.R;

/**
 * Styleable array of FavoriteStarView: index 0 is the fill colour, 1 the outline colour.
 */
public final class Styleables {
    /**
     * This is the same array object as the generated one, so writing to an element changes both.
     */
    public static final int[] FavoriteStarColor = R.styleable.FavoriteStarColor;
}
