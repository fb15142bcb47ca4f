package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.widget.ImageView;

import com.g.a.b.f_2;

/**
 * Image view bound to its ImageBlock.
 */
public final class ImageBlockView extends ImageView {
	final ImageBlock block;

	public ImageBlockView(ImageBlock block, Context context) {
		super(context);
		this.block = block;
	}
	
	@Override
    public final void onDetachedFromWindow() {
        f_2.a().a(this);
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

}
