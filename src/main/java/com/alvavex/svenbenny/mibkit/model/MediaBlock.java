/*
 * Describes a media block read from text settings, parcelled for transfer and turned into a view
 * by createView. Only the inline display mode yields a view: an AlvaVexVideoView built once, kept
 * in videoView, and wired for looping, optional hiding on completion and tap-to-toggle playback.
 * The view itself is not parcelled, so a block rebuilt from a Parcel builds a new one on its first
 * createView.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

public class MediaBlock extends AbstractBlockItem
{
	public String viewName;
	public int displayMode;
	public int positionMs;
	public boolean hideOnComplete;
	public boolean looping;
	public boolean muted;
	public int width;
	public int height;
	public boolean autoStart;
	public int marginX;
	public int marginY;
	
	/**
	 * Cached between createView calls and null until the first inline call.
	 */
	AlvaVexVideoView videoView = null;
	
	public MediaBlock()
	{
		this.viewName = null;
		this.positionMs = 0;
		this.hideOnComplete = false;
		this.looping = false;
		this.muted = false;
	}
	
	// display modes: 0 inline, 1 popup, 2 fullscreen, 3 audio, 4 sound effect; -1 if unknown
	public static int parseDisplayMode( String displayModeString )
	{
		// Accepts either the mode name in any case or its digit, so "FullScreen" and "2" both give
		// 2, while "5" or null give -1.
		if ( displayModeString != null )
		{
			if ( displayModeString.equalsIgnoreCase( "inline" ) )
			{
				return 0;
			}
			else if( displayModeString.equalsIgnoreCase( "popup" ) )
			{
				return 1;
			}
			else if ( displayModeString.equalsIgnoreCase( "fullscreen" ) )
			{
				return 2;
			}
			else if ( displayModeString.equalsIgnoreCase( "audio" ) )
			{
				return 3;
			}
			else if ( displayModeString.equalsIgnoreCase( "soundeffect" ) )
			{
				return 4;
			}
			else if ( displayModeString.equalsIgnoreCase( "0" ) )
			{
				return 0;
			}
			else if ( displayModeString.equalsIgnoreCase( "1" ) )
			{
				return 1;
			}
			else if ( displayModeString.equalsIgnoreCase( "2" ) )
			{
				return 2;
			}
			else if ( displayModeString.equalsIgnoreCase( "3" ) )
			{
				return 3;
			}
			else if ( displayModeString.equalsIgnoreCase( "4" ) )
			{
				return 4;
			}
		}
		return -1;
	}
	
	// ~ --------------------------------------------------------- CONSTRUCTOR
	// ~
	private MediaBlock( Parcel in )
	{
		// uri is inherited but parcelled here. Reads follow writeToParcel's order exactly, so the
		// two methods must change together.
		this.uri = (Uri) in.readParcelable( Uri.class.getClassLoader() );
		this.viewName = in.readString();
		this.displayMode = in.readInt();
		this.positionMs = in.readInt();
		this.hideOnComplete = ( in.readByte() > 0 );
		this.looping = ( in.readByte() > 0 );
		this.muted = ( in.readByte() > 0 );
		this.autoStart = ( in.readByte() > 0 );
		this.width = in.readInt();
		this.height = in.readInt();
		this.marginX = in.readInt();
		this.marginY = in.readInt();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeParcelable( this.uri, flags );
		dest.writeString( this.viewName );
		dest.writeInt( this.displayMode );
		dest.writeInt( this.positionMs );
		dest.writeByte( (byte)( ( this.hideOnComplete ) ? 1 : 0 ) );
		dest.writeByte( (byte)( ( this.looping ) ? 1 : 0 ) );
		dest.writeByte( (byte)( ( this.muted ) ? 1 : 0 ) );
		dest.writeByte( (byte)( ( this.autoStart ) ? 1 : 0 ) );
		dest.writeInt( width );
		dest.writeInt( height );
		dest.writeInt( marginX );
		dest.writeInt( marginY );
	}
	
	public static final Parcelable.Creator<MediaBlock> CREATOR = new Parcelable.Creator<MediaBlock>() {
		
		@Override
		public MediaBlock createFromParcel( Parcel in )
		{
			return new MediaBlock( in );
		}
		
		@Override
		public MediaBlock[] newArray( int size )
		{
			return new MediaBlock[size];
		}
	};

	@Override
	public final View createView( Context context )
	{
		View view = null;
		
		// inline display mode
		if ( displayMode == 0 )
		{
			// Source, looping and the completion listener are set only when the view is first
			// built. Later changes to uri or looping do not reach an existing view.
			if ( videoView == null )
			{
				videoView = new AlvaVexVideoView( context );
				videoView.setSource( uri );
				videoView.setLooping( looping );
				videoView.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion( MediaPlayer mp )
					{
						// Reads hideOnComplete when playback ends, so its current value applies,
						// not the value it had when the listener was made.
						if ( hideOnComplete )
						{
							videoView.setVisibility( View.GONE );
						}
					}

				});
			}
			
			// Replaced on every call, so only the latest listener is active.
			videoView.setOnTouchListener( new View.OnTouchListener() {
				
				@Override
				public boolean onTouch( View v, MotionEvent event )
				{
					// Lets touches pass through while the view is not visible.
					if ( videoView != v || videoView.getVisibility() != View.VISIBLE )
					{
						return false;
					}
					
					// Only lifting the finger toggles playback: a playing video pauses, otherwise
					// it starts.
					if ( event.getAction() == MotionEvent.ACTION_UP )
					{
						AlvaVexVideoView videoView = (AlvaVexVideoView)v;
						
						if ( videoView.isPlaying() )
						{
							videoView.pause();
						}
						else
						{
							videoView.start();
						}
					}
					
					// Returning true for every event, including the preceding ACTION_DOWN, is what
					// keeps the later ACTION_UP coming to this view.
					return true;
				}
			} );
			
			videoView.setEnabled( false );
			videoView.setClickable( false );
			
			view = this.videoView;
		}
		
		// Assigns an id from viewName only when none is set, so repeated calls keep the first id.
		// For any display mode other than 0, view stays null and null is returned.
		if ( view != null && view.getId() == View.NO_ID )
		{
			view.setId( BlockLayoutUtils.positiveHash( viewName ) );
		}
		
		return view;
	}
}
