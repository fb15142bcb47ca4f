/*
 * Carries a library item's id, brand, label and time, can be passed between Android components as
 * a Parcelable, and can scan an XML stream for a brand and a verticals link. Writing to and
 * reading from a Parcel go field by field in one fixed order, with the time flattened to
 * milliseconds.
 */
package com.alvavex.svenbenny.applib;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LibraryItemInfo implements Parcelable
{
	public String itemId;
	private String brand;
	public String label;
	public Time time;
	
	public LibraryItemInfo()
	{
		this.time = new Time();
	}
		
	public static final Parcelable.Creator<LibraryItemInfo> CREATOR = new Parcelable.Creator() {
		
		@Override
		public LibraryItemInfo createFromParcel(Parcel source) {
			return new LibraryItemInfo(source);
		}

		@Override
		public  LibraryItemInfo[] newArray(int size) {
			return new  LibraryItemInfo[size];
		}
    };
	
	/**
	 * Must read in exactly the order writeToParcel writes: itemId, brand, label, then the time as
	 * a millisecond long.
	 */
	LibraryItemInfo(Parcel in) 
	{
		this.itemId = in.readString();
		this.brand = in.readString();
		this.label = in.readString();
		
		this.time = new Time();
		this.time.set(in.readLong());
	}
    
    public int describeContents() {
        return 0;
    }
    
    
    public void writeToParcel(Parcel out, int flags) 
    {
    	out.writeString(this.itemId);
    	out.writeString(this.brand);
    	out.writeString(this.label);
    	out.writeLong(this.time.toMillis(false));			
	}
	
	/**
	 * Walks the parse events and stores the text of any brand element in brand. At the first
	 * verticals element it skips ahead to the next start tag and returns that tag's link
	 * attribute, or null if the document ends first. With no verticals element it returns null. A
	 * parse or read error sets brand to Error! and also returns null.
	 */
	public final String parseVerticalsLink(InputStream mibFileStream)
	{
		XmlPullParser parser;
		String verticalsUrl = null;
		
		try 
		{
			parser = XmlPullParserFactory.newInstance().newPullParser();	    
			parser.setInput(mibFileStream, null);
			
			int eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						if(parser.getName().equalsIgnoreCase("brand"))
						{
							this.brand = parser.nextText();
						}
						else if(parser.getName().equalsIgnoreCase("verticals"))
						{
							int next;
							while ((next = parser.next()) != XmlPullParser.START_TAG)
							{
								if (next == XmlPullParser.END_DOCUMENT)
								{
									return null;
								}
							}
								
							verticalsUrl = parser.getAttributeValue(null, "link");
							return verticalsUrl;
						}
						break;
				}
							
				eventType = parser.next();
			}	
		} 
		catch (XmlPullParserException e) { this.brand = "Error!"; } 
		catch (FileNotFoundException e) { this.brand = "Error!"; } 
		catch (IOException e) { this.brand = "Error!"; }
		
		return verticalsUrl;
	}
}
