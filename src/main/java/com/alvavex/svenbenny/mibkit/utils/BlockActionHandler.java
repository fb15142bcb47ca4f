/*
 * Dispatches a media block's action along a path chosen by its displayMode: an inline video view,
 * an in-app MediaActivity, an external viewer, the shared audio player, or an audio playlist
 * event. Video starts begun here report an analytics event on the default EventBus. A second
 * helper hides every block view whose popup image URL matches a given URL.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alvavex.svenbenny.mibkit.BoolResources;
import com.alvavex.svenbenny.mibkit.activities.MediaActivity;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.PopupInfo;
import com.alvavex.svenbenny.mibkit.model.Vertical;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

import java.util.ArrayList;
import java.util.Iterator;

import de.greenrobot.event.EventBus;

public final class BlockActionHandler {
    /**
     * Posts one analytics event carrying issue, article and video id. Inline video calls it only
     * when it actually starts playback; the activity and external paths call it on every launch.
     */
    private static void trackVideoPlayed(String issueName, String verticalName, String videoName) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.mEventDescription = "Video Played";
        analyticsEvent.mParameters.put("issue", issueName);
        analyticsEvent.mParameters.put("article", verticalName);
        analyticsEvent.mParameters.put("video id", videoName);
        EventBus.getDefault().post(analyticsEvent);
    }

    /**
     * Display modes 0 to 4 each have a branch, and any other mode does nothing. Action is matched
     * against play, pause and stop ignoring case, and any other action toggles playback.
     */
    public static void handleAction(Context context, View selector, BasicMediaPlayer audioPlayer, MediaBlock block, String action, String verticalName, String issueName) {
        Intent msg;
        switch (block.displayMode) {
            case 0:
                // The view id is the positive hash of the block's view name, the same id scheme
                // used for block views. If no view has that id, the action does nothing.
                AlvaVexVideoView videoView = (AlvaVexVideoView) selector.findViewById(BlockLayoutUtils.positiveHash(block.viewName));
                if (videoView != null) {
                    if ("play".equalsIgnoreCase(action)) {
                        // An explicit play leaves the view non-clickable and disabled, even when
                        // it is already playing; only the toggle branch makes it clickable again.
                        videoView.setClickable(false);
                        videoView.setEnabled(false);
                        if (!videoView.isPlaying()) {
                            videoView.setVisibility(View.VISIBLE);
                            videoView.start();
                            trackVideoPlayed(issueName, verticalName, block.viewName);
                        }
                    } else if ("pause".equalsIgnoreCase(action)) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        }
                    } else if ("stop".equalsIgnoreCase(action)) {
                        // Stop hides and releases only a playing view, so a paused view stays
                        // visible.
                        if (videoView.isPlaying()) {
                            videoView.setVisibility(View.GONE);
                            videoView.release();
                        }
                    } else if (!videoView.isPlaying()) {
                        videoView.setClickable(true);
                        videoView.setEnabled(true);
                        videoView.setVisibility(View.VISIBLE);
                        videoView.start();
                        trackVideoPlayed(issueName, verticalName, block.viewName);
                    } else if (block.autoStart) {
                        videoView.setVisibility(View.GONE);
                        videoView.release();
                    } else {
                        videoView.pause();
                    }
                }
                return;
            case 1:
                Intent msg2 = new Intent(context, MediaActivity.class);
                msg2.putExtras(MediaActivity.createArguments(block));
                // An already-top media activity is reused.
                msg2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(msg2);
                trackVideoPlayed(issueName, verticalName, block.viewName);
                return;
            case 2:
                // A null scheme or any scheme other than http or https goes through the content
                // provider's URI, with read permission granted to the receiver. Web URLs are
                // handed to the viewer unchanged.
                String scheme = block.getUri().getScheme();
                if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                    msg = new Intent("android.intent.action.VIEW");
                    msg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    msg.setDataAndType(MIBContentProvider.getContentUri(context, block.getUri()), "video/*");
                } else {
                    msg = new Intent("android.intent.action.VIEW");
                    msg.setDataAndType(block.getUri(), "video/*");
                }
                // The boolean resource chooses between an external viewer and MediaActivity. If no
                // external app accepts the intent, MediaActivity opens instead, and the play is
                // tracked on either route.
                if (context.getResources().getBoolean(BoolResources.use_external_fullscreen_video)) {
                    try {
                        context.startActivity(msg);
                    } catch (ActivityNotFoundException e) {
                        Intent msg3 = new Intent(context, MediaActivity.class);
                        msg3.putExtras(MediaActivity.createArguments(block));
                        context.startActivity(msg3);
                    }
                } else {
                    Intent msg4 = new Intent(context, MediaActivity.class);
                    msg4.putExtras(MediaActivity.createArguments(block));
                    context.startActivity(msg4);
                }
                trackVideoPlayed(issueName, verticalName, block.viewName);
                return;
            case 3:
                // Muted audio blocks never touch the player: the URI, action and loop flag go to
                // playlist listeners instead.
                if (block.muted) {
                    AudioPlaylistEvent playlistEvent = new AudioPlaylistEvent();
                    playlistEvent.mUri = block.getUri();
                    playlistEvent.mAction = action;
                    playlistEvent.mLoop = block.looping;
                    EventBus.getDefault().post(playlistEvent);
                    return;
                }
                // The player is reopened only when it is unprepared or holds another URI, so
                // repeated actions on the same block keep its state. A failed open is only logged,
                // and the action below still runs.
                if (!audioPlayer.prepared || !block.getUri().equals(audioPlayer.getUri())) {
                    if (!audioPlayer.open(block.getUri(), block.looping, false, block.autoStart)) {
                        Logger.log("VerticalActionHandler", "Unable to initialize audio player");
                    }
                }
                // Playlist listeners receive a pause event before this player starts.
                if ("play".equalsIgnoreCase(action)) {
                    Logger.log("VerticalActionHandler", "Sending pause playlist event");
                    AudioPlaylistEvent playlistEvent2 = new AudioPlaylistEvent();
                    playlistEvent2.mAction = "pause";
                    EventBus.getDefault().post(playlistEvent2);
                    audioPlayer.start();
                    return;
                }
                if ("pause".equalsIgnoreCase(action)) {
                    audioPlayer.pause();
                    return;
                } else if ("stop".equalsIgnoreCase(action)) {
                    audioPlayer.stop();
                    return;
                } else if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                    return;
                } else {
                    audioPlayer.start();
                    return;
                }
            case 4:
                // This mode only opens the block's URI through the five-argument overload and
                // makes no further call.
                audioPlayer.open(block.getUri(), false, true, false, 0);
                return;
            default:
                return;
        }
    }

    public static void hideBlocksByPopup(View verticalView, Vertical vertical, String url) {
        // Matching views are collected first and hidden in a second pass. Blocks without popup
        // info are skipped, URLs are compared ignoring case, and a name with no matching view adds
        // null, which the hiding loop skips.
        ArrayList<View> blocksToHide = new ArrayList<>();
        ArrayList<Block> blocks = new ArrayList<>(vertical.blocks.values());
        for (Block block : blocks) {
            PopupInfo popupInfo = block.popupInfo;
            if (popupInfo != null && url.equalsIgnoreCase(popupInfo.imageUrl)) {
                View view = verticalView.findViewById(BlockLayoutUtils.positiveHash(block.name));
                blocksToHide.add(view);
            }
        }
        Iterator<View> it = blocksToHide.iterator();
        while (it.hasNext()) {
            View blockView = it.next();
            if (blockView != null) {
                blockView.setVisibility(View.GONE);
            }
        }
    }
}
