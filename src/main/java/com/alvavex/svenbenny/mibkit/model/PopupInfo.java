/*
 * Holds how a popup is shown, animated and closed, plus its image and link URLs. Static parsers
 * turn setting strings into enum values, and Parcel support lets a popup be passed between
 * components.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvavex.svenbenny.mibkit.utils.CommonUtils;

public class PopupInfo implements Parcelable
{
	public PresentationMode type;
	public ZoomMode animation;
	public boolean closeOnTap;
	public boolean autoClose;
	public boolean showOnce;
	public String imageUrl;
	public String linkUrl;
	
	/**
	 * linkUrl is not set here and keeps its default of null.
	 */
	public PopupInfo()
	{
		this.type = null;
		this.animation = null;
		this.closeOnTap = false;
		this.autoClose = false;
		this.showOnce = false;
		this.imageUrl = null;
	}
	
	/**
	 * Only "0" maps to STANDARD and "1" to MODAL; null or any other text returns null.
	 */
	public static PresentationMode parsePopupType( String popupTypeString )
	{
		if ( popupTypeString != null )
		{
			if ( popupTypeString.equalsIgnoreCase( "0" ) )
			{
				return PresentationMode.STANDARD;
			}
			else if( popupTypeString.equalsIgnoreCase( "1" ) )
			{
				return PresentationMode.MODAL;
			}
		}
		return null;
	}
	
	/**
	 * Matches names ignoring case, so "Flip" gives FLIP, while unrecognised text or null gives
	 * null.
	 */
	public static ZoomMode parseAnimation( String animationString )
	{
		if ( animationString != null )
		{
			if ( animationString.equalsIgnoreCase( "default" ) )
			{
				return ZoomMode.DEFAULT;
			}
			else if( animationString.equalsIgnoreCase( "none" ) )
			{
				return ZoomMode.NONE;
			}
			else if ( animationString.equalsIgnoreCase( "zoom" ) )
			{
				return ZoomMode.ZOOM;
			}
			else if( animationString.equalsIgnoreCase( "flip" ) )
			{
				return ZoomMode.FLIP;
			}
		}
		return null;
	}

	// ~ --------------------------------------------------------- CONSTRUCTOR
	// ~
	private PopupInfo( Parcel in )
	{
		// Each enum is preceded by a presence byte. When it is set, the name follows and valueOf
		// restores the constant, throwing IllegalArgumentException on an unknown name; otherwise
		// the field stays null. The CommonUtils.writeEnum calls in writeToParcel must produce this
		// layout in this order.
		this.type = ( ( in.readByte() > 0 ) ? PresentationMode.valueOf( in.readString() ): null );
		this.animation = ( ( in.readByte() > 0 ) ? ZoomMode.valueOf( in.readString() ): null );
		this.closeOnTap = ( in.readByte() > 0 );
		this.autoClose = ( in.readByte() > 0 );
		this.showOnce = ( in.readByte() > 0 );
		this.imageUrl = in.readString();
		this.linkUrl = in.readString();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		CommonUtils.writeEnum( this.type, dest );
		CommonUtils.writeEnum( this.animation, dest );
		dest.writeByte( (byte)( ( this.closeOnTap ) ? 1 : 0 ) );
		dest.writeByte( (byte)( ( this.autoClose ) ? 1 : 0 ) );
		dest.writeByte( (byte)( ( this.showOnce ) ? 1 : 0 ) );
		dest.writeString( this.imageUrl );
		dest.writeString( this.linkUrl );
	}
	
	public static final Parcelable.Creator<PopupInfo> CREATOR = new Parcelable.Creator<PopupInfo>() {
		
		@Override
		public PopupInfo createFromParcel( Parcel in )
		{
			return new PopupInfo( in );
		}
		
		@Override
		public PopupInfo[] newArray( int size )
		{
			return new PopupInfo[size];
		}
	};
}
