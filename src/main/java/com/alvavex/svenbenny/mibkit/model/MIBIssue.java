/*
 * Holds the metadata and layout state of one issue. An issue is built from its path through the
 * public constructor, or rebuilt from a Parcel through CREATOR, and callers then fill its fields
 * directly. writeToParcel and the private Parcel constructor must walk the same fields in the same
 * order, because a Parcel carries no field names. equals and hashCode cover the same thirty
 * fields, so issues that compare equal also hash alike and can act as map keys while they stay
 * unchanged.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvavex.svenbenny.mibkit.utils.CommonUtils;
import com.alvavex.svenbenny.mibkit.utils.PlaylistItem;

import java.util.ArrayList;

public final class MIBIssue implements Parcelable
{
	public String           mBrand;
	private String           mDirectory;
	public String           issueGuid;
	private String           mIssueLongDescription;
	public String           issueShortDescription;
	public String            version;
	public String           device;
	private String           title;
	public String           description;
	private String           slug;
	private String           mBaseAssetsUrl;
	public String           releasedAt;
	public String           orientation;
	
	public boolean           longPressOnly;
	
	public int              tocWidth;                     // toc page width
	public int              tocHeight;                    // toc page height
	/**
	 * The initializers give a new issue 1024 by 768 until a caller changes them. The Parcel
	 * constructor always overwrites both values with the parcelled ones.
	 */
	public int              issueHeight          = 1024;  // default height
	public int              issueWidth           = 768;   // default width
	public ArrayList<VerticalListElement> verticals;      // vertical list of issue
	public ArrayList<Float> verticalWeights;
	public VerticalListElement firstVertical;
	public NavigationMode    navigationMode;
	public boolean           locked               = false;
	public ArrayList<PlaylistItem> playlist;
	
	public String            path;
	public float             zoomLevel;
	public VerticalListElement     lastVertical;
	/**
	 * Bit set that addFlags ORs into; it is parcelled, compared and hashed like the other fields.
	 */
	public int               flags;
	public boolean           landscapeOnly        = false;
	public boolean           visible              = true;
	
	/**
	 * Maps a navigation mode name to its constant, ignoring case, so "Links-No-Chrome" gives
	 * LinksNoChrome. Null or any unmatched text gives null, so callers must handle a null result.
	 */
	public static NavigationMode parseNavigationMode( String navigationModeString )
	{
		if ( navigationModeString != null )
		{
			if ( navigationModeString.equalsIgnoreCase( "default" ) )
			{
				return NavigationMode.Default;
			}
			else if ( navigationModeString.equalsIgnoreCase( "manual" ) )
			{
				return NavigationMode.Manual;
			}
			else if ( navigationModeString.equalsIgnoreCase( "links" ) )
			{
				return NavigationMode.Links;
			}
			else if ( navigationModeString.equalsIgnoreCase( "links-no-chrome" ) )
			{
				return NavigationMode.LinksNoChrome;
			}
		}
		
		return null;
	}
	
	/**
	 * Starts with empty verticals, weights and playlist lists, so lookupVertical can loop over
	 * verticals at once. Every other field keeps its Java default or its initializer.
	 */
	public MIBIssue( String path )
	{
		this.path = path;
		verticals = new ArrayList<VerticalListElement>();
		verticalWeights = new ArrayList<Float>();
		playlist = new ArrayList<PlaylistItem>();
	}
	
	/**
	 * Looks up a vertical by its title. If found, returns the subtitle. If not, returns null.
	 * 
	 * @param verticalTitle
	 */
	public String lookupVertical( String verticalTitle )
	{
		// Linear scan in list order, where the first element whose title equals verticalTitle
		// wins, so entries with a duplicate title later in the list are never reached. An empty
		// list returns null, and a match whose subtitle is null also returns null, which a caller
		// cannot tell apart from no match.
		for ( VerticalListElement vert: verticals )
		{
			if ( vert.title.equals( verticalTitle ) )
			{
				return vert.subtitle;
			}
		}
		 return null;
	}
	
	@Override
	public String toString()
	{
		// Labels keep the m prefix for every field. Output ends with verticals, so fields such as
		// path, flags and playlist are not shown.
		StringBuilder builder = new StringBuilder();
		builder.append( "Issue [mBrand=" );
		builder.append( mBrand );
		builder.append( ", mDirectory=" );
		builder.append( mDirectory );
		builder.append( ", mIssueGUID=" );
		builder.append( issueGuid );
		builder.append( ", mIssueLongDescription=" );
		builder.append( mIssueLongDescription );
		builder.append( ", mIssueShortDescription=" );
		builder.append( issueShortDescription );
		builder.append( ", mVersion=" );
		builder.append( version );
		builder.append( ", mDevice=" );
		builder.append( device );
		builder.append( ", mTitle=" );
		builder.append( title );
		builder.append( ", mDescription=" );
		builder.append( description );
		builder.append( ", mSlug=" );
		builder.append( slug );
		builder.append( ", mBaseAssetsUrl=" );
		builder.append( mBaseAssetsUrl );
		builder.append( ", mReleasedAt=" );
		builder.append( releasedAt );
		builder.append( ", mOrientation=" );
		builder.append( this.orientation );
		builder.append( ", mLongPressOnly=" );
		builder.append( longPressOnly );
		builder.append( ", mTocWidth=" );
		builder.append( tocWidth );
		builder.append( ", mTocHeight=" );
		builder.append( tocHeight );
		builder.append( ", mIssueHeight=" );
		builder.append( issueHeight );
		builder.append( ", mIssueWidth=" );
		builder.append( issueWidth );
		builder.append( ", mVerticals=" );
		builder.append( verticals );
		builder.append( "]" );
		return builder.toString();
	}
	
	/**
	 * The platform calls this to rebuild issues from a Parcel. It delegates to the private
	 * constructor, which reads in writeToParcel's order.
	 */
	public static final Parcelable.Creator<MIBIssue> CREATOR = new Parcelable.Creator<MIBIssue>() {
		
		@Override
		public MIBIssue createFromParcel( Parcel in )
		{
			return new MIBIssue( in );
		}
		
		@Override
		public MIBIssue[] newArray( int size )
		{
			return new MIBIssue[size];
		}
	};
	
	/**
	 * ORs the given bits into flags and returns the new set. For example, flags 1 followed by
	 * addFlags(2) stores and returns 3, and adding 2 again still leaves 3, so repeats are
	 * harmless.
	 */
	public int addFlags( int flag )
	{
		flags |= flag;
		return flags;
	};
	
	// ~ -------------------------------------------------------------- PRIVATE
	// METHODS ~
	private MIBIssue( Parcel in )
	{
		// Reads fields in exactly the order writeToParcel writes them, so adding, removing or
		// moving one read without the same change there shifts every later value. Field
		// initializers still run first, but every field they set is overwritten here.
		mBrand = in.readString();
		mDirectory = in.readString();
		issueGuid = in.readString();
		mIssueLongDescription = in.readString();
		issueShortDescription = in.readString();
		version = in.readString();
		device = in.readString();
		title = in.readString();
		description = in.readString();
		slug = in.readString();
		mBaseAssetsUrl = in.readString();
		releasedAt = in.readString();
		orientation = in.readString();
		path = in.readString();
		// Booleans travel as single bytes, 1 for true and 0 for false, and any positive byte reads
		// as true.
		longPressOnly = ( in.readByte() > 0 );
		tocWidth = in.readInt();
		tocHeight = in.readInt();
		issueHeight = in.readInt();
		issueWidth = in.readInt();
		// readArrayList needs a class loader that can find the element classes, and it returns new
		// list instances rather than the ones that were written.
		verticals = in.readArrayList( VerticalListElement.class.getClassLoader() );
		verticalWeights = in.readArrayList( Float.class.getClassLoader() );
		firstVertical = in.readParcelable( VerticalListElement.class.getClassLoader() );
		// navigationMode is optional: a presence byte comes first, and only when it is set does
		// the constant's name follow; otherwise the field stays null. valueOf throws
		// IllegalArgumentException if the name matches no constant.
		boolean hasNavigationMode = ( in.readByte() > 0 );
		if ( hasNavigationMode )
		{
			navigationMode = NavigationMode.valueOf( in.readString() );
		}
		locked = ( in.readByte() > 0 );
		zoomLevel = in.readFloat();
		lastVertical = in.readParcelable( VerticalListElement.class.getClassLoader() );
		landscapeOnly = ( in.readByte() > 0 );
		visible = ( in.readByte() > 0 );
		playlist = in.readArrayList( PlaylistItem.class.getClassLoader() );
		flags = in.readInt();
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * Writes every field the Parcel constructor reads, in the same order. The flags argument is
	 * only passed on to the nested firstVertical and lastVertical writes.
	 */
	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeString( mBrand );
		dest.writeString( mDirectory );
		dest.writeString( issueGuid );
		dest.writeString( mIssueLongDescription );
		dest.writeString( issueShortDescription );
		dest.writeString( version );
		dest.writeString( device );
		dest.writeString( title );
		dest.writeString( description );
		dest.writeString( slug );
		dest.writeString( mBaseAssetsUrl );
		dest.writeString( releasedAt );
		dest.writeString( orientation );
		dest.writeString( path );
		dest.writeByte( (byte)( ( longPressOnly ) ? 1 : 0 ) );
		dest.writeInt( tocWidth );
		dest.writeInt( tocHeight );
		dest.writeInt( issueHeight );
		dest.writeInt( issueWidth );
		dest.writeList( verticals );
		dest.writeList( verticalWeights );
		dest.writeParcelable( firstVertical, flags );
		// Must produce the presence byte and, when navigationMode is set, the constant name that
		// the Parcel constructor expects at this point.
		CommonUtils.writeEnum( navigationMode, dest );
		dest.writeByte( (byte)( ( locked ) ? 1 : 0 ) );
		dest.writeFloat( zoomLevel );
		dest.writeParcelable( lastVertical, flags );
		dest.writeByte( (byte)( ( landscapeOnly ) ? 1 : 0 ) );
		dest.writeByte( (byte)( ( visible ) ? 1 : 0 ) );
		dest.writeList( playlist );
		// this. is required here because the flags parameter shadows the field; plain flags would
		// write the parcelable write flags instead.
		dest.writeInt( this.flags );
	}
	
	/**
	 * Compares primitives first, then every reference field with a null-safe equals. Lists are
	 * equal only when they hold equal elements in the same order, so the result depends on the
	 * element classes' own equals.
	 */
	@Override
	public boolean equals( Object o )
	{
		if ( this == o )
		{
			return true;
		}
		// Comparing classes keeps the check symmetric; the class is final, so no subclass could
		// differ anyway.
		if ( o == null || getClass() != o.getClass() )
		{
			return false;
		}
		
		MIBIssue mibIssue = (MIBIssue) o;
		
		if ( visible != mibIssue.visible )
		{
			return false;
		}
		if ( landscapeOnly != mibIssue.landscapeOnly )
		{
			return false;
		}
		// Float.compare, unlike ==, treats 0.0f and -0.0f as different and NaN as equal to itself.
		if ( Float.compare( mibIssue.zoomLevel, zoomLevel ) != 0 )
		{
			return false;
		}
		if ( flags != mibIssue.flags )
		{
			return false;
		}
		if ( issueHeight != mibIssue.issueHeight )
		{
			return false;
		}
		if ( issueWidth != mibIssue.issueWidth )
		{
			return false;
		}
		if ( locked != mibIssue.locked )
		{
			return false;
		}
		if ( longPressOnly != mibIssue.longPressOnly )
		{
			return false;
		}
		if ( tocHeight != mibIssue.tocHeight )
		{
			return false;
		}
		if ( tocWidth != mibIssue.tocWidth )
		{
			return false;
		}
		if ( mBaseAssetsUrl != null ? !mBaseAssetsUrl.equals( mibIssue.mBaseAssetsUrl ) : mibIssue.mBaseAssetsUrl != null )
		{
			return false;
		}
		if ( mBrand != null ? !mBrand.equals( mibIssue.mBrand ) : mibIssue.mBrand != null )
		{
			return false;
		}
		if ( description != null ? !description.equals( mibIssue.description ) : mibIssue.description != null )
		{
			return false;
		}
		if ( device != null ? !device.equals( mibIssue.device ) : mibIssue.device != null )
		{
			return false;
		}
		if ( mDirectory != null ? !mDirectory.equals( mibIssue.mDirectory ) : mibIssue.mDirectory != null )
		{
			return false;
		}
		if ( issueGuid != null ? !issueGuid.equals( mibIssue.issueGuid ) : mibIssue.issueGuid != null )
		{
			return false;
		}
		if ( mIssueLongDescription != null ? !mIssueLongDescription.equals( mibIssue.mIssueLongDescription ) : mibIssue.mIssueLongDescription != null )
		{
			return false;
		}
		if ( issueShortDescription != null ? !issueShortDescription.equals( mibIssue.issueShortDescription ) : mibIssue.issueShortDescription != null )
		{
			return false;
		}
		if ( path != null ? !path.equals( mibIssue.path ) : mibIssue.path != null )
		{
			return false;
		}
		// Enum constants are singletons, so an identity comparison is enough and also handles
		// null.
		if ( navigationMode != mibIssue.navigationMode )
		{
			return false;
		}
		if ( orientation != null ? !orientation.equals( mibIssue.orientation ) : mibIssue.orientation != null )
		{
			return false;
		}
		if ( firstVertical != null ? !firstVertical.equals( mibIssue.firstVertical ) : mibIssue.firstVertical != null )
		{
			return false;
		}
		if ( playlist != null ? !playlist.equals( mibIssue.playlist ) : mibIssue.playlist != null )
		{
			return false;
		}
		if ( releasedAt != null ? !releasedAt.equals( mibIssue.releasedAt ) : mibIssue.releasedAt != null )
		{
			return false;
		}
		if ( slug != null ? !slug.equals( mibIssue.slug ) : mibIssue.slug != null )
		{
			return false;
		}
		if ( lastVertical != null ? !lastVertical.equals( mibIssue.lastVertical ) : mibIssue.lastVertical != null )
		{
			return false;
		}
		if ( title != null ? !title.equals( mibIssue.title ) : mibIssue.title != null )
		{
			return false;
		}
		if ( version != null ? !version.equals( mibIssue.version ) : mibIssue.version != null )
		{
			return false;
		}
		if ( verticalWeights != null ? !verticalWeights.equals( mibIssue.verticalWeights ) : mibIssue.verticalWeights != null )
		{
			return false;
		}
		if ( verticals != null ? !verticals.equals( mibIssue.verticals ) : mibIssue.verticals != null )
		{
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode()
	{
		// Seeds with flags, then folds in the same fields equals compares with result = 31 *
		// result + fieldHash. Null references add 0, booleans add 1 or 0, and overflow just wraps.
		// For example, flags 2 with a null mBrand gives 62 after the next line.
		int result = flags;
		result = 31 * result + ( mBrand != null ? mBrand.hashCode() : 0 );
		result = 31 * result + ( mDirectory != null ? mDirectory.hashCode() : 0 );
		result = 31 * result + ( issueGuid != null ? issueGuid.hashCode() : 0 );
		result = 31 * result + ( mIssueLongDescription != null ? mIssueLongDescription.hashCode() : 0 );
		result = 31 * result + ( issueShortDescription != null ? issueShortDescription.hashCode() : 0 );
		result = 31 * result + ( version != null ? version.hashCode() : 0 );
		result = 31 * result + ( device != null ? device.hashCode() : 0 );
		result = 31 * result + ( title != null ? title.hashCode() : 0 );
		result = 31 * result + ( description != null ? description.hashCode() : 0 );
		result = 31 * result + ( slug != null ? slug.hashCode() : 0 );
		result = 31 * result + ( mBaseAssetsUrl != null ? mBaseAssetsUrl.hashCode() : 0 );
		result = 31 * result + ( releasedAt != null ? releasedAt.hashCode() : 0 );
		result = 31 * result + ( orientation != null ? orientation.hashCode() : 0 );
		result = 31 * result + ( longPressOnly ? 1 : 0 );
		result = 31 * result + tocWidth;
		result = 31 * result + tocHeight;
		result = 31 * result + issueHeight;
		result = 31 * result + issueWidth;
		result = 31 * result + ( verticals != null ? verticals.hashCode() : 0 );
		result = 31 * result + ( verticalWeights != null ? verticalWeights.hashCode() : 0 );
		result = 31 * result + ( firstVertical != null ? firstVertical.hashCode() : 0 );
		result = 31 * result + ( navigationMode != null ? navigationMode.hashCode() : 0 );
		result = 31 * result + ( locked ? 1 : 0 );
		result = 31 * result + ( path != null ? path.hashCode() : 0 );
		// Both +0.0f and -0.0f compare == to +0.0f, so either one adds 0; any other value adds its
		// IEEE bit pattern, for example 1065353216 for 1.0f. equals tells the two zeros apart, so
		// this only lets unequal issues share a hash, which is allowed.
		result = 31 * result + ( zoomLevel != +0.0f ? Float.floatToIntBits( zoomLevel ) : 0 );
		result = 31 * result + ( lastVertical != null ? lastVertical.hashCode() : 0 );
		result = 31 * result + ( landscapeOnly ? 1 : 0 );
		result = 31 * result + ( visible ? 1 : 0 );
		result = 31 * result + ( playlist != null ? playlist.hashCode() : 0 );
		return result;
	}
}
