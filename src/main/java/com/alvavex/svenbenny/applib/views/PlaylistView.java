/*
 * Shows a player's playlist in a list together with a media controller, and keeps both in step
 * with playback. onFinishInflate wires the list, the adapter and the controller's next, previous
 * and play-pause buttons. setPlayer swaps the player, moves the playback listener to it and
 * refills the list. The PlaybackListener callbacks then re-mark the current entry and refresh the
 * controller. The player may be set before or after inflation, since each path fills the list when
 * the other part already exists.
 */
package com.alvavex.svenbenny.applib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvavex.svenbenny.applib.LayoutResources;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.MediaMetaData;
import com.alvavex.svenbenny.mibkit.utils.PlaybackListener;
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer;
import com.alvavex.svenbenny.mibkit.views.AlvavexMediaControllerView;

import java.util.ArrayList;

public class PlaylistView extends LinearLayout implements PlaybackListener {

    /**
     * Logging tag, also used by PlaylistAdapter.
     */
    static String tag = PlaylistView.class.getSimpleName();
    /**
     * Package-visible so PlaylistAdapter can ask whether it is playing.
     */
    PlaylistPlayer player;
    AlvavexMediaControllerView mediaController;
    private ListView listView;
    private PlaylistAdapter adapter;

    public PlaylistView(Context context) {
        this(context, null);
    }

    public PlaylistView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PlaylistView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout editor preview stops here, before child views are looked up and the player is
        // wired.
        if (isInEditMode()) {
            return;
        }

        // init listview and listview adapter
        listView = (ListView) this.findViewById(ViewIds.playlistList);
        ArrayList<MediaMetaData> metaData = new ArrayList<MediaMetaData>();
        // Null when the player is set only after inflation, as PlaylistDialogFragment does. The
        // list then starts empty and setPlayer fills it.
        if (player != null) {
            for (int i = 0; i < player.getPlaylistSize(); i++) {
                metaData.add(player.getMetaData(i));
            }
        }
        adapter = new PlaylistAdapter(this, this.getContext(), LayoutResources.playlist_item, metaData);
        listView.setAdapter(adapter);

        // set listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (player != null) {
                    // Tapping the current entry toggles between pause and start. Tapping any other
                    // entry plays it from list position i.
                    if (player.currentIndex == i) {
                        if (player.isPlaying()) {
                            player.pause();
                        } else {
                            player.start();
                        }
                    } else {
                        player.play(i);
                    }
                }
            }
        });

        // init media controller
        mediaController = (AlvavexMediaControllerView) this.findViewById(ViewIds.playlistMediaController);
        mediaController.setMediaPlayer(player);

        // Playlist play next & play previous
        mediaController.nextListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    player.playNext();
                }
            }
        };
        mediaController.previousListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    Logger.debug("PlaylistPlayer", "playPrevious");
                    // Going back stops at the first entry: at index 0, previousIndex is -1 and the
                    // click does nothing.
                    int previousIndex = player.currentIndex - 1;
                    if (previousIndex >= 0) {
                        player.play(previousIndex);
                    }
                }
            }
        };
        // showNextPrevButtons is set before updateNextPreviousButtons runs. The buttons, where
        // present, are then made visible.
        mediaController.showNextPrevButtons = true;
        mediaController.updateNextPreviousButtons();
        if (mediaController.nextButton != null) {
            mediaController.nextButton.setVisibility(View.VISIBLE);
        }
        if (mediaController.previousButton != null) {
            mediaController.previousButton.setVisibility(View.VISIBLE);
        }

        // set actual state of listview
        if (player != null) {
            adapter.setSelectedIndex(player.currentIndex);
        }

        // set playPause listener
        mediaController.setPlayPauseButtonListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    // When the player is not prepared, the button calls playNext instead of
                    // toggling play and pause.
                    if (player.isPrepared()) {
                        mediaController.togglePlayPause();
                    } else {
                        player.playNext();
                    }
                }
            }
        });

        // refresh with actual state
        mediaController.refresh();
    }

    public void setPlayer(PlaylistPlayer player) {
        // unregister listener from old player
        if (this.player != null) {
            // Clears the old player's listener so it stops calling back into this view once
            // replaced.
            this.player.playbackListener = null;
        }

        // set new player
        this.player = player;

        // register listener to new player
        if (this.player != null) {
            this.player.playbackListener = this;
        }

        // adapter exists only after onFinishInflate. Before that, the list is built there from the
        // player.
        if (adapter != null) {
            // delete old Items
            adapter.clear();

            // insert new items
            if (player != null) {
                ArrayList<MediaMetaData> metaData = new ArrayList<MediaMetaData>();
                for (int i = 0; i < player.getPlaylistSize(); i++) {
                    metaData.add(player.getMetaData(i));
                }
                adapter.addAll(metaData);
                // Marks the player's current entry after the refill so the highlight matches
                // playback.
                adapter.setSelectedIndex(player.currentIndex);
            }
        }

        // reset media controller
        if (mediaController != null) {
            mediaController.setMediaPlayer(player);
        }
    }

    @Override
    public final void onStart() {
        Logger.debug(tag, "onStart");
        // These callbacks use adapter, mediaController and player without null checks. They rely
        // on the view being inflated and on the call coming from the player registered in
        // setPlayer.
        adapter.setSelectedIndex(player.currentIndex);
        mediaController.refresh();
    }

    @Override
    public final void onPause() {
        adapter.setSelectedIndex(player.currentIndex);
        mediaController.refresh();
    }

    @Override
    public final void onStop() {
        adapter.setSelectedIndex(player.currentIndex);
        mediaController.refresh();
    }
}
