/*
 * ImageView for one preview page that, when detached, cancels any pending ImageLoader request for
 * itself and drops its drawable, so a late load cannot fill a page that is no longer attached.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

final class PreviewImageView extends ImageView {

    final ProductPreviewPagerAdapter adapter;

    public PreviewImageView(ProductPreviewPagerAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
    }

    @Override
    protected final void onDetachedFromWindow() {
        ImageLoader.getInstance().cancelDisplayTask(PreviewImageView.this);
        this.setImageDrawable(null);
        super.onDetachedFromWindow();
    }
}
