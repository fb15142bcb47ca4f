/*
 * A plain view that keeps the clickable area block it was built for, with no drawing or touch
 * handling of its own.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ClickableAreaView extends View {

	final ClickableAreaBlock block;

	public ClickableAreaView(ClickableAreaBlock block, Context context) {
		this(block, context, null, 0);
	}

	/**
	 * Whatever is passed for attrs and defStyle, the view is always built with no attributes and
	 * style 0.
	 */
	private ClickableAreaView(ClickableAreaBlock block, Context context,
			AttributeSet attrs, int defStyle) {
		super(context, null, 0);
		this.block = block;
	}

}
