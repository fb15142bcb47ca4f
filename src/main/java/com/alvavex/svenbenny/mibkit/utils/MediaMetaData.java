package com.alvavex.svenbenny.mibkit.utils;

/**
 * Metadata of one playlist track, as read by MediaMetadataRetriever (every value a string or null).
 */
public class MediaMetaData {
    /**
     * Values are kept as the retriever returns them and may be null. Numeric ones such as
     * duration, bitrate and videoWidth must be parsed.
     */
    public String cdTrackNumber;
    public String album;
    public String artist;
    public String author;
    public String composer;
    public String date;
    public String genre;
    public String title;
    public String year;
    public String duration;
    public String numTracks;
    public String writer;
    public String mimeType;
    public String albumArtist;
    public String discNumber;
    public String compilation;
    public String hasAudio;
    public String hasVideo;
    public String videoWidth;
    public String videoHeight;
    public String bitrate;
    public String location;
    public String videoRotation;
}
