/*
 * Keeps an ordered playlist of media URIs on top of BasicMediaPlayer, with one PlaylistItem per
 * URI holding its loop flag and the metadata read when it is added. addItem fills both the list
 * and the map. play(int) opens an entry by position and records it in currentIndex, while
 * onCompletion and playNext advance through the list without wrapping around. onPlaylistEvent
 * turns AudioPlaylistEvent objects into add, remove, play, pause and stop operations, choosing a
 * default action when the event carries none.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * extends the BasicMediaPlayer but has got a playlist capability.
 */
public final class PlaylistPlayer extends BasicMediaPlayer {

	private Context context2;

	public PlaylistPlayer(Context context, int id) {
		super(context, id);
		this.context2 = context;
	}

	/**
	 * Keyed by URI, so adding the same URI twice leaves two list entries that share the later
	 * item.
	 */
	public Map<Uri, PlaylistItem> playlistItems = new HashMap<Uri, PlaylistItem>();

	/**
	 * Playback order; positions in this list are what play, currentIndex and getMetaData refer to.
	 */
	public List<Uri> playlist = new ArrayList<Uri>();

	/**
	 * -1 means no item is selected, so playNext then starts at index 0.
	 */
	public int currentIndex = -1;

	/** Hash of the path of the issue whose playlist this player holds. */
	public int issueHashCode;

	public final void addItem(PlaylistItem item) {
		MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
		try {
			// A failure here is only logged; the metadata extraction below still runs on the same
			// retriever.
			metaDataRetriever.setDataSource(context2, item.uri);
		} catch (IllegalArgumentException e) {
			Logger.logException("PlaylistPlayer",
					"Unable to set data source for MediaMetaDataRetriever", e);
		} catch (SecurityException e) {
			Logger.logException("PlaylistPlayer",
					"Unable to set data source for MediaMetaDataRetriever", e);
		}

		MediaMetaData metaData = new MediaMetaData();
		item.metaData = metaData;

		metaData.cdTrackNumber = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
		metaData.album = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
		metaData.artist = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
		metaData.author = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
		metaData.composer = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER);
		metaData.date = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
		metaData.genre = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
		metaData.title = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		metaData.year = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		metaData.duration = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

		metaData.numTracks = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS);
		metaData.writer = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_WRITER);
		metaData.mimeType = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
		metaData.albumArtist = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
		metaData.discNumber = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER);
		metaData.compilation = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPILATION);
		metaData.hasAudio = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
		metaData.hasVideo = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
		metaData.videoWidth = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		metaData.videoHeight = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		metaData.bitrate = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
		metaData.location = metaDataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
		// The video rotation key exists only from API level 17, so on older devices videoRotation
		// stays unset.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			metaData.videoRotation = metaDataRetriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		}
		playlist.add(item.uri);
		playlistItems.put(item.uri, item);
	}

	@Override
	protected final void onCompletion() {
		// Playlist -> automatic play next
		int nextItem = currentIndex + 1;
		// Stops after the last item: with three items and currentIndex 2, nextItem is 3, which is
		// past size - 1.
		if (nextItem <= playlist.size() - 1) {
			play(nextItem);
		}
	}

	public final void play(int index) {
		Logger.debug("PlaylistPlayer", "play " + index);
		if (index >= 0 && index < playlist.size()) {
			PlaylistItem playlistItem = playlistItems.get(playlist.get(index));
			if (playlistItem != null) {
				// Set before open and reset to -1 if open returns false, so a failed open leaves
				// nothing selected.
				currentIndex = index;
				if (!open(playlistItem.uri, playlistItem.loop, true)) {
					currentIndex = -1;
				}
			} else {
				Logger.error("PlaylistPlayer",
						"unable to find PlaylistItem for "
								+ (playlist.get(index)).toString());
			}
		} else {
			Logger.error("PlaylistPlayer",
					"item not within 0...Playlist.size-1 range");
		}
	}

	public final void playNext() {
		Logger.debug("PlaylistPlayer", "playNext");
		int nextItem = currentIndex + 1;
		if (nextItem <= playlist.size() - 1) {
			play(nextItem);
		}
	}

	public final int getPlaylistSize() {
		return playlist.size();
	}
	
	public final void onPlaylistEvent(AudioPlaylistEvent event) {
		Logger.debug("PlaylistPlayer", "got playlist event, uri: " + event.mUri + " action: " + event.mAction + " looping: " + event.mLoop);
		// an event without uri addresses the current item
		boolean sameMediaPlayer = false;
		// The uri field is compared with the event's URI; an event with a null URI also counts as
		// addressing the current source.
		if ((uri != null && uri.equals(event.mUri)) 
				|| event.mUri == null) {
			sameMediaPlayer = true;
		}
		
		// With no action given, the code toggles pause or play for the current source and plays
		// any other URI. It ignores the event when neither the event nor the player has a URI. The
		// chosen action is written back into the event.
		if (event.mAction == null) {
			if (event.mUri == null) {
				if (uri != null) {
					if (isPlaying()) {
						event.mAction = "pause";
					} else {
						event.mAction = "play";
					}
				} else {
					return;
				}
			} else {
				if (event.mUri.equals(uri)) {
					if (isPlaying()) {
						event.mAction = "pause";
					} else {
						event.mAction = "play";
					}
				} else {
					event.mAction = "play";
				}
			}
		}
		
		// Actions are matched case-insensitively; strings other than these five do nothing.
		if (event.mAction.equalsIgnoreCase("add")) {
			PlaylistItem item = new PlaylistItem();
			item.loop = event.mLoop;
			item.uri = event.mUri;
			addItem(item);
			Logger.debug("PlaylistPlayer", "Added, playlist size is now: " + playlist.size());
		} else if (event.mAction.equalsIgnoreCase("remove")) {
			if (sameMediaPlayer) {
				stop();
			}
			playlistItems.remove(event.mUri);
			// Uri is not an int, so this calls List.remove(Object), which drops only the first
			// occurrence.
			playlist.remove(event.mUri);
		} else if (event.mAction.equalsIgnoreCase("play")) {
			if (sameMediaPlayer) {
				// start resumes the source already opened, while play(index) opens another one; a
				// URI not in the playlist gives index -1, which play only logs.
				start();
			} else {
				play(playlist.indexOf(event.mUri));
			}
		} else if (event.mAction.equalsIgnoreCase("pause")) {
			if (sameMediaPlayer) {
				pause();
			}
		} else if (event.mAction.equalsIgnoreCase("stop")) {
			if (sameMediaPlayer) {
				stop();
			}
		}

	}

	/** 
	 * Returns metadata for the playlist item at the given index.
	 * 
	 * @return the metadata or null if there is no item at this index
	 */
	public final MediaMetaData getMetaData(int index) {
		MediaMetaData data = null;
		// Valid indexes are 0 to size - 1; anything else, or a URI with no item in the map,
		// returns null.
		if (index >= 0 && index <= playlist.size()-1) {
			PlaylistItem playlistItem = playlistItems.get(playlist.get(index));
			if (playlistItem != null) {
				data = playlistItem.metaData;
			}
		}
		return data;
	}

}
