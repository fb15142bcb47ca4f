/*
 * Carries a track between components as a Parcelable. id, uri and loop are written and read in the
 * same order, while metaData is left out, so an item read from a parcel has null metaData.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of an issue's audio playlist.
 */
public class PlaylistItem implements Parcelable {

    /** The media id of the block the track comes from. */
    public String id;
    public Uri uri;
    /** repeat-media-at-end */
    public boolean loop;
    /** Filled in by PlaylistPlayer.addItem; not parcelled. */
    public MediaMetaData metaData;

    /**
     * Empty item; callers set the fields directly.
     */
    public PlaylistItem() {
    }

    public PlaylistItem(String mediaId, String path) {
        this.id = mediaId;
        // Uri.parse does not check the path; a plain path gives a Uri with no scheme.
        this.uri = Uri.parse(path);
    }

    protected PlaylistItem(Parcel in) {
        id = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        // loop travels as one byte, 1 for true and 0 for false.
        loop = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(uri, flags);
        dest.writeByte((byte) (loop ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PlaylistItem> CREATOR = new Parcelable.Creator<PlaylistItem>() {
        @Override
        public PlaylistItem createFromParcel(Parcel in) {
            return new PlaylistItem(in);
        }

        @Override
        public PlaylistItem[] newArray(int size) {
            return new PlaylistItem[size];
        }
    };
}
