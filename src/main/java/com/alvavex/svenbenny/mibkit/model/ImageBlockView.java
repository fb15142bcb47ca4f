/*
 * An ImageView for an image block that, when taken off the window, stops any pending Universal
 * Image Loader load for it and drops its image.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class ImageBlockView extends ImageView {
	final ImageBlock block;

	public ImageBlockView(ImageBlock block, Context context) {
		super(context);
		this.block = block;
	}
	
	/**
	 * The cancel runs first, so a load finishing late cannot set an image on a view that has been
	 * detached.
	 */
	@Override
    public final void onDetachedFromWindow() {
        ImageLoader.getInstance().cancelDisplayTask(this);
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

}
