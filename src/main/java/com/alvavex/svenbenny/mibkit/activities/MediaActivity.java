/*
 * Plays one media item from a URI in a dialog-like activity, configured entirely by the extras
 * built by createArguments. onCreate reads those extras, sets up the video view, optionally sizes
 * it as an overlay that closes on a tap outside the video, and then starts or restores playback.
 * The resumeAfterPause flag links onPause and onResume so that playback interrupted by a plain
 * pause restarts afterwards. onSaveInstanceState records position and playing state, which
 * onCreate and onRestoreInstanceState read back after the activity is recreated.
 */
package com.alvavex.svenbenny.mibkit.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.utils.CommonUtils;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

/**
 * Activity class to show media
 */
public class MediaActivity extends FragmentActivity {

    /**
     * Stays null when onCreate returns early because inflation produced no container, which is why
     * every lifecycle method checks it.
     */
    private AlvaVexVideoView videoView;
    /**
     * True only while playback was paused by onPause itself and should restart in onResume.
     */
    private boolean resumeAfterPause;
    /**
     * Created only for media type 1, where taps outside the video close the activity.
     */
    GestureDetector gestureDetector;

    /**
     * Packs a MediaBlock into the extras that onCreate reads, so the keys here must match the keys
     * read there.
     */
    public static Bundle createArguments(MediaBlock mediaBlock) {

        Bundle args = new Bundle();
        args.putInt("height",mediaBlock.marginX);
        args.putInt("width",mediaBlock.marginY);
        args.putString("uri", mediaBlock.getUri().toString());
        args.putInt("mediatype", mediaBlock.displayMode);

        boolean fullScreen;
        args.putBoolean("hide-media-at-end", mediaBlock.hideOnComplete);
        args.putBoolean("repeat-media-at-end", mediaBlock.looping);

        // display mode 2 is full screen
        fullScreen = (mediaBlock.displayMode == 2);
        args.putBoolean("fullscreen", fullScreen);

        return args;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewGroup container = (ViewGroup)getLayoutInflater().inflate(LayoutResources.media_activity_fragment, null);

        if (container == null) {
            return;
        }

        setContentView(container);
        setFinishOnTouchOutside(true);
        // Every extra is read without a null check, so the intent must carry the Bundle from
        // createArguments.
        final Bundle args = getIntent().getExtras();

        final int mediaType = args.getInt("mediatype");
        final int height = args.getInt("height");
        final int width = args.getInt("width");
        final String uri = args.getString("uri");
        final boolean hideAtEnd = args.getBoolean("hide-media-at-end");
        final boolean repeat = args.getBoolean("repeat-media-at-end");
        final boolean fullscreen = args.getBoolean("fullscreen");

        if (fullscreen) {
            // Opaque black backdrop for full-screen display.
            container.setBackgroundColor(0xff000000);
        }

        videoView = (AlvaVexVideoView) container.findViewById(IdResources.mediaVideoView);
        videoView.setSource(Uri.parse(uri));
        videoView.setMediaController(new MediaController(this));
        videoView.setLooping(repeat);

        // With hideAtEnd false, completion leaves the activity open, and setLooping decides
        // whether playback restarts.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (hideAtEnd) {
                    finish();
                }
            }
        });

        // media type 1 shows the video in a sized overlay
        if (mediaType == 1) {
            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            videoView.setLayoutParams(layoutParams);

            // MediaGestureListener returns true for single-tap events, so onTouchEvent reports
            // true on a tap and the activity finishes.
            gestureDetector = new GestureDetector(this, new MediaGestureListener(this));

            //set custom listener that finishes the activity
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touches on the video view return false so they reach the view and its media
                    // controller. Touches elsewhere are always consumed and only close the
                    // activity when the detector recognises a tap.
                    if (CommonUtils.findTouchedView(container, event, AlvaVexVideoView.class) == null) {
                        boolean retVal = gestureDetector.onTouchEvent(event);
                        if(retVal) {
                            finish();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }

        // A fresh launch has no saved state, so playback starts automatically.
        boolean canStart = true;

        if (savedInstanceState != null) {
            final int currentPosition = savedInstanceState.getInt("currentPosition", 0);
            videoView.seekTo(currentPosition);

            // After recreation, playback resumes only if it was playing, or was paused by onPause,
            // when the state was saved.
            canStart = savedInstanceState.getBoolean("isPlaying", false);
            if (!canStart && currentPosition == 0) {
                videoView.seekTo(1);
                // show the first frame
            }

        }

        if (canStart) {
            videoView.start();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (videoView != null) {
            outState.putInt("currentPosition", videoView.getCurrentPosition());
            // onPause may already have paused the video and set resumeAfterPause, so OR-ing it in
            // keeps the restored activity playing.
            outState.putBoolean("isPlaying", videoView.isPlaying() || resumeAfterPause);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        final int currentPosition = state.getInt("currentPosition");
        final boolean isPlaying = state.getBoolean("isPlaying");

        // onCreate has already seeked and possibly started from this same state; this repeats the
        // seek and start when the saved state says playing.
        if (isPlaying && videoView != null) {
            videoView.seekTo(currentPosition);
            videoView.start();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (videoView != null && resumeAfterPause) {
            // The flag is cleared before starting, so a later resume without a new pause does not
            // restart playback.
            resumeAfterPause = false;
            videoView.start();
        }

    }

    @Override
    protected void onPause() {

        // Skipped when finishing, since nothing will resume, and during configuration changes,
        // where the saved instance state carries the playback state instead.
        if (!isFinishing() && !isChangingConfigurations()) {

            if (videoView != null) {
                resumeAfterPause = videoView.isPlaying();

                if (resumeAfterPause) {
                    videoView.pause();
                }

            } else {
                resumeAfterPause = false;
            }

        }

        super.onPause();
    }

}
