package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.alvavex.svenbenny.mibkit.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Contains meta-data defining a block that can contain one or more items such as e.g. images or html.
 */
public class Block implements Parcelable {

	/**
	 * Name of the block (its id attribute).
	 */
	public String name;

	/**
	 * The type of block.
	 */
	public BlockType blockType;

	/**
	 * Height of the block (height attribute).
	 */
	public int left;

	/**
	 * Width of the block (width attribute).
	 */
	public int top;

	/**
	 * Offset from the current tower position (hang attribute); -1 means the block is stacked.
	 */
	public int startOffset;

	/**
	 * Where the tower scroll snaps to this block (snap attribute).
	 */
	public HeaderPlacement verticalPosition;

	/**
	 * Horizontal pin of the block (pin-to attribute).
	 */
	public EdgePosition startEdge;

	/**
	 * Vertical pin of the block (vpin-to attribute).
	 */
	public EdgePosition endEdge;

	/**
	 * Horizontal pinning edge (pinning-edge attribute).
	 */
	public Anchor contentAlignment;

	/**
	 * Vertical pinning edge (vpinning-edge attribute).
	 */
	public Anchor captionAlignment;

	/**
	 * Animation setup for blocks of type 'popup'.
	 */
	public PopupInfo popupInfo;

	/**
	 * Background colour (ARGB) of the block.
	 */
	public int animationDuration;

	/**
	 * Tower transition that this block starts. Not available on all blocks.
	 */
	public ImageSpec extras;

	/**
	 * Offset of the block towards the edges it is pinned to, first horizontal, then vertical.
	 * Deck blocks only; not parcelled.
	 */
	public Pair<Integer, Integer> pinOffset;

	/**
	 * Amount in pixels to inset the item in the block from the left edge. 
	 */
	public int paddingLeft;

	/**
	 * Amount in pixels to inset the item in the block from the top edge.
	 */
	public int paddingTop;

	/**
	 * Amount in pixels to inset the item in the block from the right edge.
	 */
	public int paddingRight;

	/**
	 * Amount in pixels to inset the item in the block from the bottom edge.
	 */
	public int paddingBottom;

	/**
	 * Maximum zoom of the block (max-zoom attribute); above 1 the block can be zoomed.
	 */
	public float scale;

	/**
	 * Paged content flag (paged-content attribute).
	 */
	public boolean fullscreen;

	/**
	 * Width of the block's content (content-width attribute).
	 */
	public int cornerRadius;

	/**
	 * Initial width of the shown content (initial-width attribute).
	 */
	public int rotation;

	/**
	 * Height of the block's content (content-height attribute).
	 */
	public int opacity;

	/**
	 * Initial x position in the content (initial-x attribute).
	 */
	public int shadowSize;

	/**
	 * Initial y position in the content (initial-y attribute).
	 */
	public int shadowOffset;

	/**
	 * Initial height of the shown content (initial-height attribute).
	 */
	public int delay;

	/**
	 * Top of the block in the laid out tower, set by the tower adapter.
	 */
	public int duration;

	/*
	 * Block items exposed as public property.
	 */
	public ArrayList<AbstractBlockItem> items;

	/**
	 * Convert string to BlockType enum value.
	 * 
	 * @param str
	 *            The string to be converted.
	 * @return The converted enum or null if the string value was unknown.
	 */
	public static BlockType parseBlockType(final String str) {

		// Unknown strings and null both give null. "spacer" and "slideshow" must match exactly,
		// while the other names ignore case.
		BlockType type = null;

		if (str != null) {

			if (str.equalsIgnoreCase("image")) {

				type = BlockType.IMAGE;
			} else if (str.equalsIgnoreCase("media")) {

				type = BlockType.MEDIA;
			} else if (str.equalsIgnoreCase("html")) {

				type = BlockType.HTML;
			} else if (str.equalsIgnoreCase("popup")) {

				type = BlockType.POPUP;
			} else if (str.equals("spacer")) {

				type = BlockType.SPACER;
			} else if (str.equals("slideshow")) {

				type = BlockType.SLIDESHOW;
			}
		}

		return type;
	}

	/**
	 * Convert string to HeaderPlacement enum value.
	 * 
	 * @param str
	 *            The string to be converted.
	 * @return The converted enum or null if the string value was unknown.
	 */
	public static HeaderPlacement parseVerticalPosition(final String str) {

		// Only "top", "inner-top" and "outer-top" are accepted, ignoring case. Anything else gives
		// null.
		HeaderPlacement position = null;

		if (str != null) {

			if (str.equalsIgnoreCase("top")) {

				position = HeaderPlacement.TOP;
			} else if (str.equalsIgnoreCase("inner-top")) {

				position = HeaderPlacement.INNER_TOP;
			} else if (str.equalsIgnoreCase("outer-top")) {

				position = HeaderPlacement.OUTER_TOP;
			}
		}

		return position;
	}

	/**
	 * Convert string to EdgePosition enum value.
	 * 
	 * @param str
	 *            The string to be converted.
	 * @return The converted enum or null if the string value was unknown.
	 */
	public static EdgePosition parseEdgePosition(final String str) {

		// The same words serve both horizontal and vertical pins, so "top" is accepted for
		// startEdge just as for endEdge.
		EdgePosition position = null;

		if (str != null) {

			if (str.equalsIgnoreCase("left")) {

				position = EdgePosition.LEFT;
			} else if (str.equalsIgnoreCase("outer-left")) {

				position = EdgePosition.OUTER_LEFT;
			} else if (str.equalsIgnoreCase("right")) {

				position = EdgePosition.RIGHT;
			} else if (str.equalsIgnoreCase("outer-right")) {

				position = EdgePosition.OUTER_RIGHT;
			} else if (str.equalsIgnoreCase("top")) {

				position = EdgePosition.TOP;
			} else if (str.equalsIgnoreCase("outer-top")) {

				position = EdgePosition.OUTER_TOP;
			} else if (str.equalsIgnoreCase("bottom")) {

				position = EdgePosition.BOTTOM;
			} else if (str.equalsIgnoreCase("outer-bottom")) {

				position = EdgePosition.OUTER_BOTTOM;
			}
		}

		return position;
	}

	/**
	 * Convert string to Anchor enum value.
	 * 
	 * @param str
	 *            The string to be converted.
	 * @return The converted enum or null if the string value was unknown.
	 */
	public static Anchor parseAlignment(final String str) {

		// Accepts left, right, top, bottom and center, ignoring case. Any other value gives null.
		Anchor alignment = null;

		if (str != null) {

			if (str.equalsIgnoreCase("left")) {

				alignment = Anchor.LEFT;
			} else if (str.equalsIgnoreCase("right")) {

				alignment = Anchor.RIGHT;
			} else if (str.equalsIgnoreCase("top")) {

				alignment = Anchor.TOP;
			} else if (str.equalsIgnoreCase("bottom")) {

				alignment = Anchor.BOTTOM;
			} else if (str.equalsIgnoreCase("center")) {

				alignment = Anchor.CENTER;
			}
		}

		return alignment;
	}

	/**
	 * Default ctor creating an empty block.
	 */
	public Block() {

		this.name = null;
		this.blockType = null;
		this.left = 0;
		this.top = 0;
		// -1 marks the block as stacked rather than hung at an offset. Fields not set here keep
		// Java defaults (0, false, null), pinOffset included.
		this.startOffset = -1;
		this.paddingLeft = 0;
		this.paddingTop = 0;
		this.paddingRight = 0;
		this.paddingBottom = 0;
		this.verticalPosition = null;
		this.startEdge = null;
		this.endEdge = null;
		this.contentAlignment = null;
		this.captionAlignment = null;
		this.popupInfo = null;
		this.animationDuration = 0;
		this.extras = null;
		// items starts out non-null and empty, so callers can add to it without a check.
		this.items = new ArrayList<AbstractBlockItem>();
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {

		out.writeString(this.name);

		// The reader expects a presence byte followed by the constant's name, so this order must
		// match the private ctor.
		CommonUtils.writeEnum(this.blockType, out);

		// Fields are read back strictly in the order written here. Adding, removing or reordering
		// a write without the same change in the private ctor shifts every later read.
		out.writeInt(this.left);
		out.writeInt(this.top);
		out.writeInt(this.startOffset);
		out.writeInt(this.paddingLeft);
		out.writeInt(this.paddingTop);
		out.writeInt(this.paddingRight);
		out.writeInt(this.paddingBottom);

		CommonUtils.writeEnum(this.verticalPosition, out);
		CommonUtils.writeEnum(this.startEdge, out);
		CommonUtils.writeEnum(this.endEdge, out);
		CommonUtils.writeEnum(this.contentAlignment, out);
		CommonUtils.writeEnum(this.captionAlignment, out);
		
		out.writeParcelable(this.popupInfo, flags);
		out.writeInt(this.animationDuration);
		out.writeFloat(this.scale);
		out.writeByte(this.fullscreen ? (byte) 1 : 0);
		out.writeInt(this.cornerRadius);
		out.writeInt(this.opacity);
		out.writeInt(this.shadowSize);
		out.writeInt(this.shadowOffset);
		out.writeInt(this.rotation);
		out.writeInt(this.delay);
		out.writeInt(this.duration);

		// Extras are written with a leading presence flag:
		if (this.extras != null) {

			out.writeByte((byte) 1);

			out.writeInt(this.extras.height);
			out.writeInt(this.extras.width);
			out.writeString(this.extras.source);
		} else {
			out.writeByte((byte) 0);
		}

		// Each item is written with its class name, so every item must be Parcelable; the reader
		// below restores it through that class's CREATOR.
		out.writeList(this.items);
	}

	/*
	 * Parcelable private ctor so only the CREATOR can call it.
	 */
	private Block(final Parcel in) {

		// Read fields in the order that they were written:
		this.name = in.readString();

		// valueOf throws IllegalArgumentException if the parcelled name is no longer a constant,
		// so renaming a BlockType constant breaks parcels already written.
		this.blockType = (in.readByte() > 0)
				? BlockType.valueOf(in.readString())
				: null;

		this.left = in.readInt();
		this.top = in.readInt();
		this.startOffset = in.readInt();
		this.paddingLeft = in.readInt();
		this.paddingTop = in.readInt();
		this.paddingRight = in.readInt();
		this.paddingBottom = in.readInt();

		// When the flag is 0 no string follows, and verticalPosition keeps its default of null.
		boolean hasHeaderPosition = in.readByte() > 0;
		if (hasHeaderPosition) {

			this.verticalPosition = HeaderPlacement.valueOf(in.readString());
		} 

		this.startEdge = (in.readByte() > 0)
				? EdgePosition.valueOf(in.readString())
				: null;

		this.endEdge = (in.readByte() > 0)
				? EdgePosition.valueOf(in.readString())
				: null;

		this.contentAlignment = (in.readByte() > 0)
				? Anchor.valueOf(in.readString())
				: null;	

		this.captionAlignment = (in.readByte() > 0)
				? Anchor.valueOf(in.readString())
				: null;						

		// Yields null when null was written.
		this.popupInfo = in.readParcelable(PopupInfo.class.getClassLoader());

		this.animationDuration = in.readInt();
		this.scale = in.readFloat();
		this.fullscreen = in.readByte() > 0;
		this.cornerRadius = in.readInt();
		this.opacity = in.readInt();
		this.shadowSize = in.readInt();
		this.shadowOffset = in.readInt();
		this.rotation = in.readInt();
		this.delay = in.readInt();
		this.duration = in.readInt();

		// Extras are only present if the flag is set:
		boolean hasExtra = in.readByte() > 0;
		if (hasExtra) {

			this.extras = new ImageSpec();

			this.extras.height = in.readInt();
			this.extras.width = in.readInt();
			this.extras.source = in.readString();
		}

		// The class loader lets each item's concrete class be resolved when it is read back.
		this.items = in.readArrayList(AbstractBlockItem.class.getClassLoader());
	}

	/**
	 * Parcelable creator.
	 */
	public static final Parcelable.Creator<Block> CREATOR = new Parcelable.Creator<Block>() {

		@Override
		public Block[] newArray(final int size) {

			return new Block[size];
		}

		@Override
		public Block createFromParcel(final Parcel in) {

			return new Block(in);
		}		   
	};

	/**
	 * Check if the block has extras.
	 * 
	 * @return true if it has extras else false.
	 */
	public final boolean hasExtras() {

		return this.extras != null;
	}
}
