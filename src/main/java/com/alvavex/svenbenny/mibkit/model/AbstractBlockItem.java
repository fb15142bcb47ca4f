package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

/**
 * Base class for all block item classes.
 */
public abstract class AbstractBlockItem implements Parcelable {

	/**
	 * The uri associated with this element or null.
	 */
	protected Uri uri = null;

	/**
	 * Protected ctor so only derived classes can call it.
	 */
	protected AbstractBlockItem() {
	}

	/**
	 * Get the uri for this BlockItem.
	 * 
	 * @return the uri of this BlockItem.
	 */
	public final Uri getUri() {
		return uri;
	}

	/**
	 * Set the uri for this BlockItem.
	 * 
	 * @param uri
	 *            The uri to associate with this model object.
	 */
	public final void setUri(Uri uri) {
		// Subclasses write this uri first in their parcels, and HtmlBlock.createView calls
		// toString on it, so set it before creating a view.
		this.uri = uri;
	}

	/**
	 * Create a view for the specific block-item.
	 * 
	 * @param context
	 *            The current context.
	 * @return A view for this block.
	 */
	public abstract View createView(final Context context);

}
