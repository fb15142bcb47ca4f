/*
 * Plays a video with a BasicMediaPlayer that draws onto a TextureView this FrameLayout creates
 * itself, and implements MediaPlayerControl so a MediaController can drive it. A start() request
 * made before the texture's surface exists sets startPending, and onSurfaceTextureAvailable
 * carries it out once the surface is ready. The texture stays fully transparent until the first
 * frame arrives. On completion, the last frame is copied into an ImageView cover that sits over
 * the texture until the next start(). Saved state holds either the player's state or the cover
 * flag and position. Restored player state is applied only when a surface becomes available.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import com.alvavex.svenbenny.mibkit.utils.BasicMediaPlayer;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.PlaybackListener;

public class AlvaVexVideoView extends FrameLayout implements TextureView.SurfaceTextureListener, SurfaceTexture.OnFrameAvailableListener, MediaController.MediaPlayerControl {
    private static final String TAG = AlvaVexVideoView.class.getSimpleName();
    /**
     * Still image layered over the texture, built on completion or on restore. At most one exists,
     * and start() removes it.
     */
    ImageView coverView;
    MediaController mediaController;

    Uri uri;
    /**
     * Position captured when playback completes. It is saved while the cover is shown, in place of
     * the player state.
     */
    int lastPosition;
    TextureView textureView;
    BasicMediaPlayer player;
    private boolean looping = false;

    MediaPlayer.OnPreparedListener preparedListener;
    MediaPlayer.OnCompletionListener completionListener;
    MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnInfoListener infoListener;
    int bufferPercentage;

    /**
     * Hands the client listener the player's own MediaPlayer rather than the callback argument.
     * Enables the controller only now, so it cannot be used before preparation.
     */
    private MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public final void onPrepared(MediaPlayer mp) {
            if (preparedListener != null) {
                preparedListener.onPrepared(player.getMediaPlayer());
            }
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
        }
    };

    /**
     * Hides the controls and notifies the client before taking a snapshot, so the cover shows the
     * frame on screen at completion. Any old cover is removed first, so the view never holds two.
     */
    private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public final void onCompletion(MediaPlayer mp) {
            if (mediaController != null) {
                mediaController.hide();
            }

            if (completionListener != null) {
                completionListener.onCompletion(player.getMediaPlayer());
            }

            if (textureView != null) {
                if (coverView != null) {
                    removeView(coverView);
                    coverView = null;
                }

                coverView = new ImageView(getContext());
                // Reuses the texture's layout params so the cover covers exactly the area the
                // video filled after aspect fitting.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textureView.getLayoutParams();
                final Bitmap bitmap = textureView.getBitmap();
                coverView.setImageBitmap(bitmap);
                // Recorded here so onSaveInstanceState can save it while the cover is visible.
                lastPosition = player.getCurrentPosition();
                addView(coverView, lp);
            }
        }
    };

    /**
     * The client listener gets the first chance at the error. The player is released, a toast
     * shown and completion reported only when there is no client listener or it returns false.
     * Always returns true, marking the error as handled.
     */
    private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public final boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            if (mediaController != null) {
                mediaController.hide();
            }

            if (errorListener == null || !errorListener.onError(player.getMediaPlayer(), framework_err, impl_err)) {

                if (player != null) {
                    player.release();
                }

                // The toast and the completion callback run only while the view is attached to a
                // window. The application context keeps the toast independent of this view.
                if (getWindowToken() != null && getContext() != null) {
                    final int message_res;
                    // Only the progressive-playback error gets its own framework message; every
                    // other code uses the generic one.
                    if (framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                        message_res = android.R.string.VideoView_error_text_invalid_progressive_playback;
                    } else {
                        message_res = android.R.string.VideoView_error_text_unknown;
                    }

                    Context app = getContext().getApplicationContext();


                    Toast.makeText(app, message_res, Toast.LENGTH_LONG).show();

                    if(completionListener != null && player != null){
                        completionListener.onCompletion(player.getMediaPlayer());
                    }
                }
            }

            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener internalBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public final void onBufferingUpdate(MediaPlayer mp, int percentage) {
            bufferPercentage = percentage;
        }
    };

    /**
     * Player playback events drive the controller. Stop hides it, start shows it with the default
     * timeout, and pause uses show(0), which keeps it up until hidden.
     */
    private PlaybackListener controlsListener = new PlaybackListener() {
        @Override
        public final void onStop() {
            if (mediaController != null) {
                mediaController.hide();
            }
        }

        @Override
        public final void onStart() {
            if (mediaController != null) {
                mediaController.show();
            }
        }

        @Override
        public final void onPause() {
            if (mediaController != null) {
                mediaController.show(0);
            }
        }
    };

    /**
     * Fits the new video size into the texture's current width and height, keeping the video's
     * aspect ratio, by changing only the texture's layout params.
     */
    private MediaPlayer.OnVideoSizeChangedListener internalSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            if (textureView != null) {
                FrameLayout.LayoutParams calc = computeLayoutParams(textureView.getWidth(), textureView.getHeight(), width, height);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textureView.getLayoutParams();
                lp.width = calc.width;
                lp.height = calc.height;
                textureView.setLayoutParams(lp);
            }
        }
    };
    /**
     * Set by start() when no surface is available yet. Cleared in onSurfaceTextureAvailable once
     * it opens or starts the player there.
     */
    private boolean startPending = false;

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }


    public void setOnCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }


    public void setOnErrorListener(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener infoListener) {
        this.infoListener = infoListener;
        if (player != null) {
            player.infoListener = infoListener;
        }
    }

    public AlvaVexVideoView(Context context) {
        this(context, null);
    }

    public AlvaVexVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the player before the texture, so the surface callback finds one. The texture is
     * non-opaque with alpha 0 until the first frame arrives.
     */
    public AlvaVexVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPlayer();

        textureView = new TextureView(getContext());
        addView(textureView);
        textureView.setOpaque(false);
        textureView.setAlpha(0f);
        textureView.setSurfaceTextureListener(this);

    }

    /**
     * Links each internal listener to a new player, so every player event passes through this view
     * before reaching client listeners.
     */
    private void initPlayer() {
        final int session_id = BasicMediaPlayer.NO_ID;
        Logger.debug(TAG, "Creating new media player");
        player = new BasicMediaPlayer(getContext(), session_id);
        player.bufferingListener = internalBufferingListener;
        player.completionListener = internalCompletionListener;
        player.errorListener = internalErrorListener;
        // The info listener is copied when the player is created. Calling setOnInfoListener later
        // also updates an existing player.
        player.infoListener = infoListener;
        player.playbackListener = controlsListener;
        player.preparedListener = internalPreparedListener;
        player.videoSizeListener = internalSizeListener;
    }

    /**
     * Shrinks one side of the base box so the video's aspect ratio is kept, fitting it inside.
     * Example: a 1000x500 base with 1920x1080 video gives 1000/1920 = 0.52 > 500/1080 = 0.46, so
     * width = (int)(500 * 1.778) = 888 and height stays 500. Otherwise the width stays and the
     * height shrinks.
     */
    protected static FrameLayout.LayoutParams computeLayoutParams(final int base_width, final int base_height, final int intrinsic_width, final int intrinsic_height) {
        final FrameLayout.LayoutParams result = new FrameLayout.LayoutParams(base_width, base_height);
        final float video_aspect = (float) intrinsic_width / intrinsic_height;
        if ((float) base_width / intrinsic_width > (float) base_height / intrinsic_height) {
            result.width = (int) (base_height * video_aspect);
        } else {
            result.height = (int) (base_width / video_aspect);
        }
        return result;
    }

    /**
     * Only stores the URI; the player opens it on a later start().
     */
    public void setSource(Uri uri) {
        this.uri = uri;
    }

    /**
     * Hides the old controller before replacing it. Anchors the new one to the parent when that
     * parent is a View, else to this view. It is enabled only if the player is already prepared.
     */
    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        if (player != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            View anchorView = View.class.isInstance(getParent()) ? (View) getParent() : this;
            mediaController.setAnchorView(anchorView);
            mediaController.setEnabled(player.prepared);
        }
    }

    /**
     * Toggles the controls only once prepared with a controller set. The event still passes to
     * super.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (player != null && player.prepared && mediaController != null) {
            toggleControls();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        if (player != null && player.prepared && mediaController != null) {
            toggleControls();
        }
        return super.onTrackballEvent(ev);
    }

    /**
     * Back, volume, menu and call keys are left alone so the system handles them. Play/pause keys
     * start or pause the player and return true. Any other key only toggles the controls and still
     * passes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        final boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK
                && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN
                && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE
                && keyCode != KeyEvent.KEYCODE_MENU
                && keyCode != KeyEvent.KEYCODE_CALL
                && keyCode != KeyEvent.KEYCODE_ENDCALL;
        if (player != null && player.prepared && isKeyCodeSupported && mediaController != null) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (player.isPlaying()) {
                    pause();
                    mediaController.show();
                } else {
                    // Controls are hidden on resume and shown on pause, so they stay visible while
                    // playback is stopped.
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!player.isPlaying()) {
                    start();
                    mediaController.hide();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (player.isPlaying()) {
                    pause();
                    mediaController.show();
                }
                return true;
            } else {
                toggleControls();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void toggleControls() {
        if (mediaController.isShowing()) {
            mediaController.hide();
        } else {
            mediaController.show();
        }
    }


    /**
     * Kept in a field so later open() calls loop as well, and passed on to any existing player.
     */
    public void setLooping(boolean loop) {
        looping = loop;
        if (player != null) {
            player.setLooping(loop);
        }
    }

    /**
     * Releases the player when the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            player.release();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Registers for the first frame, wraps the texture in a Surface, and recreates the player if
     * it is null.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger.debug(TAG, "onSurfaceTextureAvailable() uri:" + uri);
        surface.setOnFrameAvailableListener(this);
        Surface s = new Surface(surface);
        if (player == null) {
            initPlayer();
        }

        player.setSurface(s);
        boolean playing = false;
        // Restored state waits here until a surface exists. The cast requires the saved player
        // state to be a Bundle. If that state was marked as playing, the pending start is skipped
        // and startPending stays set.
        if (pendingState != null) {
            playing = ((Bundle) pendingState).getBoolean("playing", false);
            player.restoreState2(pendingState);
            pendingState = null;
        }
        if (startPending && !playing) {
            startPending = false;
            // A prepared player just resumes; otherwise the source is opened with the current
            // looping flag.
            if (player.prepared) {
                player.start();
            } else {
                player.open(uri, looping, true);
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Detaches the player from the surface and hides the controls. Returning true lets the
     * TextureView release the SurfaceTexture.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger.debug(TAG, "onSurfaceTextureDestroyed() uri:" + uri);
        if (player != null) {
            player.setSurface(null);
        }

        if (mediaController != null) {
            mediaController.hide();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Runs once per registration because the listener removes itself. onSurfaceTextureAvailable
     * registers it again for each new surface.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surface) {
        Logger.debug(TAG, "onFrameAvailable() uri:" + uri);
        if (textureView == null) {
            Logger.error(TAG, "Got frame available without a texture view.");
            surface.setOnFrameAvailableListener(null);
        } else {
            // Makes the texture visible only now that a real frame exists, so nothing blank shows
            // before it.
            textureView.setAlpha(1);
            surface.setOnFrameAvailableListener(null);

            // cycle the view's visibility out and in to clear the offscreen buffer
            if (textureView.getVisibility() == View.VISIBLE) {
                // Setting GONE then VISIBLE back to back clears the stale offscreen buffer. This
                // happens only when the texture was visible, so a hidden texture stays hidden.
                textureView.setVisibility(View.GONE);
                textureView.setVisibility(View.VISIBLE);
            }
        }
    }

    // MediaPlayerControl

    @Override
    public void start() {
        Logger.debug(TAG, "start() uri:" + uri);
        if (player != null && textureView != null) {
            if (coverView != null) {
                removeView(coverView);
                coverView = null;
            }
            final SurfaceTexture surface = textureView.getSurfaceTexture();
            if (textureView.isAvailable()) {
                Logger.debug(TAG, "surface texture is already available");
                // A fresh Surface is set on each call, so a player created after the first surface
                // callback still gets one.
                final Surface s = new Surface(surface);
                player.setSurface(s);
                if (player.prepared) {
                    player.start();
                } else {
                    player.open(uri, looping, true);
                }
            } else {
                startPending = true;
            }
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public int getDuration() {
        // -1 is returned when there is no player, here and in the other getters.
        return player != null ? player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : -1;
    }

    @Override
    public void seekTo(int i) {
        if (player != null) {
            player.seekTo(i);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return player != null ? player.bufferPercent : -1;
    }

    @Override
    public boolean canPause() {
        return player != null && player.prepared;
    }

    /**
     * Backward seeking checks isPrepared(), while forward seeking checks isReady().
     */
    @Override
    public boolean canSeekBackward() {
        return player != null && player.isPrepared();
    }

    @Override
    public boolean canSeekForward() {
        return player != null && player.isReady();
    }

    /**
     * Stops the player and removes the texture for good. Afterwards start() has no texture and
     * returns without playing.
     */
    public final void release() {
        if (player != null) {
            player.stop();
        }
        if (textureView != null) {
            removeView(textureView);
            textureView = null;
        }
    }

    @Override
    public int getAudioSessionId() {
        return player != null ? player.audioSessionId : -1;
    }

    private Parcelable pendingState;

    /**
     * Saves either the cover flag and lastPosition, when a cover exists, or the player's state,
     * never both. Visibility is always saved.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState myState = new SavedState(superState);
        myState.visibility = getVisibility();
        if (coverView != null) {
            myState.coverShown = coverView.getVisibility() == View.VISIBLE;
            myState.position = lastPosition;
        } else if (player != null) {
            myState.playerState = player.saveState();
        }
        return myState;
    }

    /**
     * Player state is kept in pendingState until the next surface is available. If a cover was
     * showing, it is rebuilt from the video's metadata, so the URI must already be set through
     * setSource.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            final SavedState myState = (SavedState) state;
            super.onRestoreInstanceState(myState.getSuperState());
            pendingState = myState.playerState;
            lastPosition = myState.position;
            if (myState.coverShown) {
                if (coverView == null) {
                    coverView = new ImageView(getContext());
                    addView(coverView);
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getContext(), uri);
                    String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    // Without the video's width and height no cover is drawn.
                    if (width != null && height != null) {
                        // A blank bitmap of the video's size shows at once. PosterFrameTask
                        // receives the same bitmap to fill in asynchronously.
                        Bitmap bmp = Bitmap.createBitmap(Integer.parseInt(width), Integer.parseInt(height), Bitmap.Config.ARGB_8888);
                        coverView.setImageBitmap(bmp);
                        new PosterFrameTask(this, getContext(), bmp).execute();
                    }
                } finally {
                    // Errors from releasing the retriever are ignored so they cannot break the
                    // restore.
                    try {
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Fields are written and read in the same order: player state, visibility, position, then the
     * cover flag as one byte.
     */
    public static class SavedState extends BaseSavedState {
        Parcelable playerState;
        int visibility;
        boolean coverShown;
        int position;

        public SavedState(Parcel p) {
            super(p);
            // Read in the order writeToParcel wrote.
            playerState = p.readParcelable(SavedState.class.getClassLoader());
            visibility = p.readInt();
            position = p.readInt();
            coverShown = p.readByte() != 0;
        }

        public SavedState(Parcelable p) {
            super(p);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel p) {
                return new SavedState(p);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(playerState, flags);
            out.writeInt(visibility);
            out.writeInt(position);
            out.writeByte((byte) (coverShown ? 1 : 0));
        }

        @Override
        public String toString() {
            // Shows the identity hash, the player state and the visibility; the position and cover
            // flag are left out.
            return "AlvaVexVideoView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + "media_player: " + String.valueOf(playerState) + ", visibility: " + visibility + "}";
        }
    }
}
