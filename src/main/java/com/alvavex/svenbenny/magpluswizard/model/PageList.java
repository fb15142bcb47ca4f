package com.alvavex.svenbenny.magpluswizard.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The pages of a wizard in the order they are shown.
 */
public class PageList extends ArrayList<Page> {
    public PageList(Page... pages) {
        // Copied into the ArrayList, so the list can grow or shrink, unlike Arrays.asList.
        super(Arrays.asList(pages));
    }
}
