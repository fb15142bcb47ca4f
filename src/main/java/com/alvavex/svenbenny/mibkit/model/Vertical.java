/*
 * One content item (a vertical) with display flags, padding, a size spec and its blocks, laid out
 * as a tower and a deck. A spread vertical keeps a second tower and deck. The add methods fill the
 * spread pair for mode 2, and getTower and getDeck pick it when layoutMode is 2. setSizeSpec turns
 * a size string into width and height. Both block maps and all four containers go through a
 * Parcel, and readFromParcel must keep the exact field order of writeToParcel.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Set;

public class Vertical implements Parcelable {
	
	public String title = null;
	public String subtitle = null;
	public String code = null;
	public boolean zoomable = false;
	public boolean autoStart = false;
	public boolean rotatable = false;
	public URL url = null;
	public boolean transparent = false;
	public boolean shadowed = false;
	public int paddingLeft = 0;
	public int paddingRight = 0;
	public int paddingTop = 0;
	public float scale = 0;
	public boolean reversed = false;
	public Tower tower = null;
	public Deck deck = null;
	/**
	 * Created only by addTowerBlock or addSlide when spread is true and the mode is 2.
	 */
	public Tower spreadTower;
	public Deck spreadDeck;
	public boolean spread;
	/**
	 * Maps of blocks by string key. Both may be null, and a presence byte in the Parcel records
	 * which case holds.
	 */
	public HashMap<String, Block> blocks = null;
	public int layoutMode;
	private String sizeSpec;
	private int height;
	private int width;
	public HashMap<String, Block> extraBlocks;

	public Vertical() {
	}
	
	/**
	 * Gives the spread tower only when spread is true and layoutMode is 2, else the plain tower.
	 * Either one may be null if no block was added to it.
	 */
	public final Tower getTower() {
		return this.spread ? 
				this.layoutMode == 2 ? this.spreadTower : this.tower : 
				this.tower;
	}
	
	/**
	 * The same rule as getTower, for the two decks.
	 */
	public final Deck getDeck() {
		return this.spread ? 
				this.layoutMode == 2 ? this.spreadDeck : this.deck :
				this.deck;
	}
	
	/**
	 * Adds a block to the tower of the given layout mode; a spread page in layout mode 2 fills
	 * the spread tower. The tower is created on first use.
	 */
	public final void addTowerBlock(Block block, int mode) {
		// This uses the mode argument, not the layoutMode field, so a caller can fill either tower
		// no matter the current mode.
		Tower s;
		if (this.spread && mode == 2) {
			if (this.spreadTower == null) {
				this.spreadTower = new Tower();
			}
			s = this.spreadTower;
		} else {
			if (this.tower == null) {
				this.tower = new Tower();
			}
			s = this.tower;
		}
		s.blocks.add(block);
	}

	/**
	 * Adds a slide to the deck of the given layout mode, by the same rule as addTowerBlock.
	 */
	public final void addSlide(Slide slide, int mode) {
		Deck t;
		if (this.spread && mode == 2) {
			if (this.spreadDeck == null) {
				this.spreadDeck = new Deck();
			}
			t = this.spreadDeck;
		} else {
			if (this.deck == null) {
				this.deck = new Deck();
			}
			t = this.deck;
		}
		t.slides.add(slide);
	}

	/**
	 * The size is read from the second '_' token as widthxheight. "a_800x600_b" gives width 800
	 * and height 600. A null or empty spec gives 1024 by 768. A spec with one token leaves width
	 * and height unchanged. A token that is not a number makes Integer.valueOf throw
	 * NumberFormatException.
	 */
	public final void setSizeSpec(String sizeSpec) {
		this.sizeSpec = sizeSpec;
		if (this.sizeSpec != null && this.sizeSpec.length() > 0) {
			TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('_');
			splitter.setString(this.sizeSpec);
			int index = 0;

			for (String t : splitter) {
				switch (index) {
				case 1:
					String[] a = t.split("x");
					// a[1] must exist: a token with no 'x' throws ArrayIndexOutOfBoundsException
					// here.
					this.width = Integer.valueOf(a[0]);
					this.height = Integer.valueOf(a[1]);
					break;
				}
				index++;
			}
		} else {
			this.width = 1024;
			this.height = 768;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.title);
		dest.writeString(this.subtitle);
		dest.writeString(this.code);
		dest.writeByte((byte) (this.zoomable ? 1 : 0));
		dest.writeByte((byte) (this.autoStart ? 1 : 0));
		dest.writeByte((byte) (this.rotatable ? 1 : 0));
		dest.writeByte((byte) (this.transparent ? 1 : 0));
		dest.writeByte((byte) (this.shadowed ? 1 : 0));
		dest.writeByte((byte) (this.spread ? 1 : 0));
		dest.writeByte((byte) (this.reversed ? 1 : 0));
		// java.net.URL is Serializable, so it is written as a Serializable rather than as a
		// Parcelable.
		dest.writeSerializable(this.url);
		dest.writeInt(this.paddingLeft);
		dest.writeInt(this.paddingRight);
		dest.writeInt(this.paddingTop);
		dest.writeFloat(this.scale);
		dest.writeInt(this.layoutMode);
		dest.writeString(this.sizeSpec);
		dest.writeInt(this.height);
		dest.writeInt(this.width);
		dest.writeParcelable(this.tower, flags);
		dest.writeParcelable(this.deck, flags);
		dest.writeParcelable(this.spreadTower, flags);
		dest.writeParcelable(this.spreadDeck, flags);
		
		// Each map is flattened into a Bundle under the same keys. A presence byte always comes
		// first, and the Bundle is written only when the map is non-null.
		Bundle b = null;
		boolean hasBlocks = false;

		if (this.blocks != null) {
			hasBlocks = true;
			Set<String> keys = this.blocks.keySet();
			b = new Bundle(this.blocks.size());
			for (String key : keys) {
				b.putParcelable(key, this.blocks.get(key));
			}
		}
		
		dest.writeByte((byte) (hasBlocks ? 1 : 0));
		if (hasBlocks) {
			dest.writeBundle(b);
		}
		
		// The same variables are reset and reused for extraBlocks, which gets its own presence
		// byte.
		b = null;
		hasBlocks = false;
		
		if (this.extraBlocks != null) {
			hasBlocks = true;
			Set<String> keys = this.extraBlocks.keySet();
			b = new Bundle(this.extraBlocks.size());
			for (String key : keys) {
				b.putParcelable(key, this.extraBlocks.get(key));
			}
		}
		
		dest.writeByte((byte) (hasBlocks ? 1 : 0));
		if (hasBlocks) {
			dest.writeBundle(b);
		}
	}
	
	/**
	 * This mirrors writeToParcel in order. Adding or moving a field on one side without the other
	 * shifts every value read after it.
	 */
	private void readFromParcel(Parcel in) {
		this.title = in.readString();
		this.subtitle = in.readString();
		this.code = in.readString();
		this.zoomable = in.readByte() > 0 ? true : false;
		this.autoStart = in.readByte() > 0 ? true : false;
		this.rotatable = in.readByte() > 0 ? true : false;
		this.transparent = in.readByte() > 0 ? true : false;
		this.shadowed = in.readByte() > 0 ? true : false;
		this.spread = in.readByte() > 0 ? true : false;
		this.reversed = in.readByte() > 0 ? true : false;
		this.url = (URL) in.readSerializable();
		this.paddingLeft = in.readInt();
		this.paddingRight = in.readInt();
		this.paddingTop = in.readInt();
		this.scale = in.readFloat();
		this.layoutMode = in.readInt();
		this.sizeSpec = in.readString();
		this.height = in.readInt();
		this.width = in.readInt();
		this.tower = in.readParcelable(Tower.class.getClassLoader());
		this.deck = in.readParcelable(Deck.class.getClassLoader());
		this.spreadTower = in.readParcelable(Tower.class.getClassLoader());		
		this.spreadDeck = in.readParcelable(Deck.class.getClassLoader());
		
		// A zero byte leaves the map null, as it was when written.
		boolean hasBlocks = in.readByte() > 0 ? true : false;
		
		if (hasBlocks) {
			this.blocks = new HashMap<String, Block>();
			// Block's class loader is passed so the Bundle can rebuild the block objects stored in
			// it.
			Bundle b = in.readBundle(Block.class.getClassLoader());
			Set<String> s = b.keySet();
			for (String e : s) {
				this.blocks.put(e, (Block) b.get(e));
			}
		}

		hasBlocks = in.readByte() > 0 ? true : false;

		if (hasBlocks) {
			this.extraBlocks = new HashMap<String, Block>();
			Bundle b = in.readBundle(Block.class.getClassLoader());
			Set<String> s = b.keySet();
			for (String e : s) {
				this.extraBlocks.put(e, (Block) b.get(e));
			}
		}
	}
	
	public static final Parcelable.Creator<Vertical> CREATOR = new Creator<Vertical>() {
		@Override
		public Vertical createFromParcel(Parcel parcel) {
			return new Vertical(parcel);
		}

		@Override
		public Vertical[] newArray(int size) {
			return new Vertical[size];
		}
	};
	
	/**
	 * All reading is done in readFromParcel.
	 */
	private Vertical(Parcel parcel) {
		this.readFromParcel(parcel);
	}

}
