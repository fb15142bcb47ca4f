/*
 * Renders each playlist entry as a row with a title, an artist and album line and a formatted
 * duration, and highlights the row at selectedIndex. PlaylistView owns the adapter, feeds it the
 * player's metadata and calls setSelectedIndex when playback changes. The selected row grows
 * taller, gets the selected colours and scrolls its text. It also shows a playing icon while the
 * view's player is playing.
 */
package com.alvavex.svenbenny.applib.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.ColorResources;
import com.alvavex.svenbenny.applib.DimensionIds;
import com.alvavex.svenbenny.applib.DrawableIds;
import com.alvavex.svenbenny.applib.LayoutResources;
import com.alvavex.svenbenny.applib.StringResources;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.MediaMetaData;

import java.util.ArrayList;

final class PlaylistAdapter extends ArrayAdapter<MediaMetaData> {

    /**
     * Same list object handed to ArrayAdapter, so clear and addAll on the adapter change what
     * items.get reads.
     */
    private ArrayList<MediaMetaData> items;
    final PlaylistView playlistView;
    /**
     * Starts at 0, so the first row is drawn as selected until setSelectedIndex is called.
     */
    private int selectedIndex;

    public PlaylistAdapter(PlaylistView playlistView, Context context, int textViewResourceId, ArrayList<MediaMetaData> objects) {
        super(context, textViewResourceId, objects);
        this.playlistView = playlistView;
        items = objects;
    }

    public final void setSelectedIndex(int index) {
        Logger.debug(PlaylistView.tag, "setSelectedIndex " + index);
        this.selectedIndex = index;
        // Redraws all visible rows so the old selection loses its highlight and the new one gains
        // it.
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // The row is not attached to parent but takes its layout params, which the height
            // changes further down rely on.
            convertView = LayoutInflater.from(getContext()).inflate(LayoutResources.playlist_item, parent, false);
        }
        Resources resources = this.playlistView.getResources();

        // get meta data of the item
        MediaMetaData metaData = items.get(position);

        TextView firstTextView = (TextView) convertView.findViewById(ViewIds.playlistItemTextTopLine);
        firstTextView.setText(metaData.title != null ? metaData.title : resources.getString(StringResources.playlist_unknown_title));
        TextView secondTextView = (TextView) convertView.findViewById(ViewIds.playlistItemTextBottomLine);
        // With an artist, the line reads artist, separator, then the album or the unknown-album
        // text. Without one, the unknown-artist text takes the artist's place.
        if (metaData.artist != null) {
            String text = metaData.artist + " " + resources.getString(StringResources.playlist_artist_album_separator) + " ";
            if (metaData.album != null) {
                text += metaData.album;
            } else {
                text += resources.getString(StringResources.playlist_unknown_album);
            }
            secondTextView.setText(text);
        } else {
            String text = "";
            if (metaData.album != null) {
                text = resources.getString(StringResources.playlist_unknown_artist) + " " + resources.getString(StringResources.playlist_artist_album_separator) + " " + metaData.album;
            } else {
                text = resources.getString(StringResources.playlist_unknown_artist) + " " + resources.getString(StringResources.playlist_artist_album_separator) + " " + resources.getString(StringResources.playlist_unknown_album);
            }
            secondTextView.setText(text);
        }


        int durationMs = 0;
        try {
            // A null or non-numeric duration throws NumberFormatException and leaves 0, shown as
            // 00:00.
            durationMs = Integer.valueOf(metaData.duration);
        } catch (NumberFormatException e) {
        }
        // Example: 3725000 ms is 3725 s, giving 1 hour, 2 minutes and 5 seconds, formatted as
        // 1:02:05. 185000 ms gives 03:05, because hours are left out when zero.
        int seconds = (durationMs / 1000) % 60;
        int minutes = ((durationMs / 1000) / 60) % 60;
        int hours = (durationMs / 1000) / 3600;
        String totalTime = "";
        if (hours > 0) {
            totalTime = String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            totalTime = String.format("%02d:%02d", minutes, seconds);
        }
        TextView thirdTextView = (TextView) convertView.findViewById(ViewIds.playlistItemTotalTime);
        thirdTextView.setText(totalTime);

        // Default text colour. The selected branch below swaps it, and all three text views get
        // the result at the end.
        int color = resources.getColor(ColorResources.playlist_text);

        // set background color - check if playlist item is selected
        ImageView playingImageView = (ImageView) convertView.findViewById(ViewIds.playlistItemPlayingIndicator);
        // Both branches set the background, height, marquee state and indicator visibility,
        // because convertView may be a recycled row that last showed the other state.
        if (selectedIndex == position) {
            // set color
            convertView.setBackgroundColor(resources.getColor(ColorResources.playlist_item_selected));

            // set height
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = (int) resources.getDimension(DimensionIds.playlistItem_height_selected);

            // set marquee for textView
            firstTextView.setSelected(true);

            color = resources.getColor(ColorResources.playlist_text_selected);
            secondTextView.setSelected(true);

            // The indicator shows only on the selected row and only while the player reports
            // playing. Otherwise it stays invisible but keeps its space in the layout.
            if (playlistView.player.isPlaying()) {
                playingImageView.setVisibility(View.VISIBLE);
                Drawable playingIndicator = resources.getDrawable(DrawableIds.playlist_item_playing);
                playingImageView.setImageDrawable(playingIndicator);
            } else {
                playingImageView.setVisibility(View.INVISIBLE);
            }
        } else {
            playingImageView.setVisibility(View.INVISIBLE);

            // Fully transparent, so the list background shows through unselected rows.
            convertView.setBackgroundColor(0x00000000);

            // set height
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = (int) resources.getDimension(DimensionIds.playlistItem_height_unselected);

            // set marquee for textView
            firstTextView.setSelected(false);
            secondTextView.setSelected(false);

        }

        // set text color
        firstTextView.setTextColor(color);
        secondTextView.setTextColor(color);
        thirdTextView.setTextColor(color);

        return convertView;
    }
}
