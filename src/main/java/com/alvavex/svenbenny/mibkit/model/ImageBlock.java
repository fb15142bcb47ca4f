package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

/**
 * Contains information to be displayed in an image view.
 */
public class ImageBlock extends AbstractBlockItem {

	/**
	 * Margin in pixels to crop of the left side of the image.
	 */
	private int marginLeft;

	/**
	 * Margin in pixels to crop of the top side of the image.
	 */
	private int marginTop;

	/**
	 * Margin in pixels to crop of the right side of the image.
	 */
	private int marginRight;

	/**
	 * Margin in pixels to crop of the bottom side of the image.
	 */
	private int marginBottom;

	/**
	 * Zoom mode of the image.
	 */
	private int zoom;

	/**
	 * Default ctor.
	 */
	public ImageBlock() {

		this.marginLeft = 0;
		this.marginTop = 0;
		this.marginRight = 0;
		this.marginBottom = 0;

		this.zoom = 0;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		out.writeParcelable(this.uri, flags);

		// The private ctor reads the uri, the four margins and zoom back in this same order. Any
		// new field must be added to both.
		out.writeInt(this.marginLeft);
		out.writeInt(this.marginTop);
		out.writeInt(this.marginRight);
		out.writeInt(this.marginBottom);
		out.writeInt(this.zoom);
	}

	/* 
	 * Parcelable private ctor so only the CREATOR can call it.
	 */
	private ImageBlock(final Parcel in) {

		this.uri = in.readParcelable(Uri.class.getClassLoader());

		this.marginLeft = in.readInt();
		this.marginTop = in.readInt();
		this.marginRight = in.readInt();
		this.marginBottom = in.readInt();

		this.zoom = in.readInt();
	}

	/*
	 * AbstractBlockItem
	 */
	@Override
	public final View createView(final Context context) {

		// Each call returns a new view, so one ImageBlock can back several views.
		return createImageView(context);
	}

	/**
	 * Creates a new ImageView for this image block.
	 * 
	 * @param context
	 *            The context.
	 * @return A new ImageView instance.
	 */
	public final ImageView createImageView(final Context context) {

		return new ImageBlockView(this, context); 
	}

	/**
	 * Parcelable creator.
	 */
	public static final Parcelable.Creator<ImageBlock> CREATOR = new Parcelable.Creator<ImageBlock>() {

		@Override
		public ImageBlock[] newArray(final int size) {

			return new ImageBlock[size];
		}

		@Override
		public ImageBlock createFromParcel(final Parcel in) {

			return new ImageBlock(in);
		}		   
	};
}
