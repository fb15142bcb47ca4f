package com.alvavex.svenbenny.whitelabelapplication;

import com.serendipity.voguethailand.R;

/**
 * Styleable array of IssuePreviewPageIndicator, read with fixed indices; the attr ids are pinned
 * in res/values/public.xml so the order stays.
 */
public final class ViewStyleables {
    /**
     * This is the same array object as the generated one, so writing to an element changes both.
     */
    public static final int[] IssuePreviewPageIndicator = R.styleable.IssuePreviewPageIndicator;
}
