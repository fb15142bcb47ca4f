package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.widget.ImageView;

import com.g.a.b.f_2;

final class PreviewImageView extends ImageView {

    final ProductPreviewPagerAdapter adapter;

    public PreviewImageView(ProductPreviewPagerAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
    }

    @Override
    protected final void onDetachedFromWindow() {
        // Clears the image when a page leaves the window so it does not keep the drawable.
        f_2.a().a(PreviewImageView.this);
        this.setImageDrawable(null);
        super.onDetachedFromWindow();
    }
}
