/*
 * Wraps one Android MediaPlayer, creating a new one on each open and tearing it down on release,
 * stop, completion or an error with no error listener. open installs internal listeners that
 * record buffering progress and pass events on to the public listener fields, sets the data
 * source, then prepares; both prepare paths end in onPrepared. Calls made before preparation are
 * kept rather than applied: start and pause set autoStart, seekTo stores startPosition, and
 * onPrepared applies them. The prepared flag guards every query. State can be saved to and
 * restored from a Bundle, either under id-prefixed keys in a shared bundle or as a standalone
 * Bundle.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Surface;

import java.io.IOException;

/**
 * Wrapper around MediaPlayer instance(s) representing a basic abstraction layer around controlling objects.
 */
public class BasicMediaPlayer {
	static String TAG = BasicMediaPlayer.class.getSimpleName();

	/**
	 * Null until open and again after release; each open builds a fresh instance.
	 */
	protected MediaPlayer player;
	/** Represents the percent to which the media was buffered using onBufferingUpdate. */
	public int bufferPercent;

	/**
	 * Default id used when a restored Bundle has no "id" entry.
	 */
	public static int NO_ID = -1;
	
	/**
	 * Appears in log lines and builds the instance-state keys, so players sharing one Bundle need
	 * distinct ids.
	 */
	public int id = NO_ID;
	
	/**
	 * Zero means unknown: the first open reads the session from its new MediaPlayer, and later
	 * opens apply that session to their new players.
	 */
	public int audioSessionId;
	
	public boolean prepared;

	protected Uri uri;
	
	protected final Context context;

	private boolean looping;

	/**
	 * Pending start request; onPrepared consumes it, and pause, stop and release clear it.
	 */
	private boolean autoStart;

	/**
	 * Position to seek to once prepared; zero means no seek.
	 */
	private int startPosition;

	/**
	 * When set, start seeks to 0 first, so pause then start plays from the beginning.
	 */
	private boolean restartOnToggle;
	
	/**
	 * Kept so onPrepared can apply it to a player created after setSurface was called.
	 */
	private Surface surface;
	
	public MediaPlayer.OnCompletionListener completionListener;
	public MediaPlayer.OnErrorListener errorListener;
	public MediaPlayer.OnInfoListener infoListener;
	public MediaPlayer.OnBufferingUpdateListener bufferingListener;
	public MediaPlayer.OnPreparedListener preparedListener;
	public MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
	
	/**
	 * custom callback for playback events, like start, pause or stop
	 */
	public PlaybackListener playbackListener;

	public BasicMediaPlayer(Context context, int id) {
		this.id = id;
		prepared = false;
		uri = null;
		looping = false;
		autoStart = false;
		startPosition = 0;
		// Only the application context is kept; open passes it to setDataSource.
		this.context = context.getApplicationContext();
	}
	

	/** Whether this class is currently playing something. */
    public final boolean isPlaying() {
        // Returns false before preparation rather than querying a null or unprepared player.
        return (prepared ? player.isPlaying() : false);
    }

    /** start playback */
    public final void start() {
    	Logger.debug(TAG, "start " + id);
        if (prepared) {
        	if (restartOnToggle) {
        		player.seekTo(0);
        	}
            player.start();
            if (playbackListener != null) {
            	playbackListener.onStart();
            }
        } else {
            // Not prepared yet: remember the request so onPrepared starts playback. Without a
            // later open nothing plays.
            autoStart = true;
        }
    }

    /** pause playback */
    public final void pause() {
    	Logger.debug(TAG, "pause " + id);
        if (prepared) {
            player.pause();
            if (playbackListener != null) {
            	playbackListener.onPause();
            }
        } else {
            autoStart = false;
        }
    }

    /** stop playback */
    public final void stop() {
    	Logger.debug(TAG, "stop " + id);
        if (prepared) {
        	player.stop();
            if (playbackListener != null) {
            	playbackListener.onStop();
            }
            // Stopping also releases the player, so playing again needs another open.
            release();
        } else {
        	autoStart = false;
        }
    }

    /** Seeks to the given position; before the player is prepared, it is kept as start position for the prepare. */
    public final void seekTo(int pos) {
    	if (prepared) {
    		player.seekTo(pos);
    	} else {
    		// release does not reset this, so a value set before open survives into the next
    		// prepare unless open gets a position above 0.
    		startPosition = pos;
    	}
    }

    /** Gets the current playback position. */
    public final int getCurrentPosition() {
        return (prepared ? player.getCurrentPosition() : 0);
    }

    /** Gets the duration of the file. */
    public final int getDuration() {
        return (prepared ? player.getDuration() : 0);
    }

    /**
     * Reads the live player setting; used only by the save methods.
     */
    private boolean isLooping() {
    	return (prepared ? player.isLooping() : false);
	}

	public final void setLooping(boolean loop) {
    	// open overwrites this field with its own loop argument, so a call before open has no
    	// lasting effect.
    	looping = loop;
        if (player != null) {
        	player.setLooping(looping);
        }
    }
    
	public final boolean isPrepared() {
		return prepared;
	}
	
	public final boolean isReady() {
		return prepared;
	}

    /** stop all playback and cleanup all variables */
	public final void release() {
		Logger.debug(TAG, "destroy " + id + " uri: " + uri);
		if (player != null) {
			// Stop, reset, then release; nulling the field keeps later calls away from the freed
			// player.
			if (player.isPlaying()) {
				player.stop();
			}
			player.reset();
			player.release();
			player = null;
		}
		// startPosition, restartOnToggle, surface, audioSessionId and the listener fields are left
		// as they are.
		prepared = false;
		uri = null;
		looping = false;
		autoStart = false;
		bufferPercent = 0;
	}

    /** Prepares the player for playback immediately. */
    public final boolean open(final Uri uri, final boolean looping, final boolean autoStart) {
        return (open(uri, looping, autoStart, false));
    }

	public final boolean open(final Uri uri, final boolean loop, boolean autoStart, boolean restartOnToggle) {
		return open(uri, loop, autoStart, restartOnToggle, 0);
	}
	
	/** Prepares the player for playback immediately. */
    public final boolean open(final Uri uri, final boolean loop, boolean autoStart, boolean restartOnToggle, int position) {
    	Logger.debug(TAG, "initialize " + id + " uri: " + uri.toString() + " looping?" + loop + " autoStart?" + autoStart);
        // Drops any previous player, so open can be called repeatedly on the same wrapper.
        release();
        
    	this.uri = uri;
        this.looping = loop;
        this.restartOnToggle = restartOnToggle;
        this.autoStart = autoStart;
        
        player = new MediaPlayer();
        
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public final void onBufferingUpdate(final MediaPlayer mp, final int percent) {
				bufferPercent = percent;
				if (bufferingListener != null) {
					bufferingListener.onBufferingUpdate(mp, percent);
				}
			}
        });
        
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
				Logger.error(TAG, "AlvavexMediaPlayer onError what: " + what + " extra: " + extra + " uri: " + BasicMediaPlayer.this.uri);
				// The error listener's return value is passed on; without a listener the player is
				// released and the error reported as handled.
				boolean ret = true;
				if (errorListener != null) {
					ret = errorListener.onError(mp, what, extra);
				} else {
					release();
				}
				return ret;
			}
		});
       
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
        	@Override
        	public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        		if (infoListener != null) {
        			infoListener.onInfo(player, what, extra);
        		}
        		// Always reports the info event as handled, whether or not a listener is set.
        		return true;
        	}
        });
        
        player.setLooping(looping);
        
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        	@Override
        	public final void onCompletion(MediaPlayer mp) {
        		if (completionListener != null) {
        			completionListener.onCompletion(mp);
        		}
        		// Runs after the external listener; the default hook releases the player, so after
        		// a natural end prepared is false.
        		BasicMediaPlayer.this.onCompletion();
        	}
        });
        
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (videoSizeListener != null) {
					videoSizeListener.onVideoSizeChanged(mp, width, height);
				}
				
			}
		});
         
        // Reuses a known session, otherwise records the new player's session for later opens.
        if (audioSessionId != 0) {
        	player.setAudioSessionId(audioSessionId);
        } else {
        	audioSessionId = player.getAudioSessionId();
        }
        try {
        	player.setDataSource(context, this.uri);
        } catch (final IOException e1) {
        	e1.printStackTrace();
        	// A bad data source reports MEDIA_ERROR_UNKNOWN as both what and extra, releases, and
        	// returns false.
        	if (errorListener != null) {
        		errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNKNOWN);
        	}
        	release();
        	return false;
        } 
        
        // Only a position above 0 overrides; 0 keeps any value stored earlier by seekTo.
        if (position > 0) {
        	startPosition = position;
        }

        // Only http or https (any case) prepare asynchronously; file, content, other schemes or a
        // null scheme prepare synchronously on the calling thread.
        final String scheme = this.uri.getScheme();
        if (scheme != null 
        		&& (scheme.equalsIgnoreCase("http") 
        				|| scheme.equalsIgnoreCase("https"))) {
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public final void onPrepared(final MediaPlayer mp) {
					BasicMediaPlayer.this.onPrepared(mp);
				}
			});
        } else {
	        try {
				player.prepare();				
			} catch (final IOException e) {
				e.printStackTrace();
				if (errorListener != null) {
					errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNKNOWN);
				}
				release();
				return false;
			}
			// The synchronous path calls onPrepared itself, so prepared is already true when open
			// returns.
			onPrepared(player);
		}

        // True means prepared, or for streams that preparation has started; later stream errors
        // arrive through onError.
        return true;
    }

	/**
	 * Subclasses may override; an override that skips super keeps the player alive after
	 * completion.
	 */
	protected void onCompletion() {
		Logger.debug(TAG, "onCompletion " + uri);
		release();
	}

	protected final void onPrepared(final MediaPlayer mp) {
		Logger.debug(TAG, "onPrepared " + uri);
		prepared = true;
		
		// Seeks before starting so playback begins at the stored position, then clears it so the
		// next prepare does not reuse it.
		if (startPosition > 0) {
			mp.seekTo(startPosition);
			startPosition = 0;
		}
		
		if (surface != null) {
			player.setSurface(surface);
		}
		
		// The prepared listener runs last, so it sees a player already started when autoStart was
		// set.
		if (autoStart) {
			mp.start();
			if (playbackListener != null) {
	        	playbackListener.onStart();
	        }
			autoStart = false;
		}
		
		if (preparedListener != null) {
			preparedListener.onPrepared(mp);
		}
	}
	
	/**
	 * The (maybe) current uri. Use #isPrepared to check if this player is currently prepared.
	 * @return the Uri or null if not set
	 */
	public final Uri getUri() {
		return uri;
	}

	public final MediaPlayer getMediaPlayer() {
		return player;
	}

	
	// STATE HANDLING
	
	public final void saveInstanceState(Bundle outState) {
		// Writes nothing unless prepared, so restoreInstanceState then does nothing. Keys are
		// prefixed by id: id 2 gives "AlvavexMediaPlayer2_uri".
		if (prepared) {
			Logger.debug(TAG, "saveInstanceState " + id);
			outState.putString("AlvavexMediaPlayer" + id + "_uri", uri.toString());
			outState.putBoolean("AlvavexMediaPlayer" + id + "_isPlaying", isPlaying());
			outState.putBoolean("AlvavexMediaPlayer" + id + "_isLooping", isLooping());
			outState.putBoolean("AlvavexMediaPlayer" + id + "_isRestartOnToggle", restartOnToggle);
			outState.putInt("AlvavexMediaPlayer" + id + "_currentPosition", getCurrentPosition());
		}
	}
	
	public final Parcelable saveState() {
		Parcelable ss = null;
		// Unlike saveInstanceState, this always writes; unprepared it stores playing and looping
		// false, position 0, and a possibly null uri.
		Bundle bundle = new Bundle();
		bundle.putString("uri", (uri != null ? uri.toString() : null));
		bundle.putBoolean("playing", isPlaying());
		bundle.putBoolean("looping", isLooping());
		bundle.putInt("position", getCurrentPosition());
		bundle.putInt("id", id);
		bundle.putBoolean("restartOnToggle", restartOnToggle);
		ss = bundle;
		return ss;
	}
	
	public final void restoreState2(Parcelable state) {
		Bundle savedState = (Bundle) state;
		final String uri = savedState.getString("uri");
		final boolean playing = savedState.getBoolean("playing", false);
		boolean looping = savedState.getBoolean("looping", false);
		int position = savedState.getInt("position", 0);
		boolean restartOnToggle = savedState.getBoolean("restartOnToggle", false);
		
		Logger.debug(TAG, "restoreState() " + savedState.toString());
		// The id comes from the Bundle, replacing the current one.
		id = savedState.getInt("id", NO_ID);
		this.looping = looping;
		startPosition = position;
		if (uri != null) {
			this.uri = Uri.parse(uri);
			// The saved playing flag becomes autoStart, and position is applied once preparation
			// ends.
			open(Uri.parse(uri), looping, playing, restartOnToggle, position);
		} else {
			// Without a uri only the field is cleared; any existing player is left untouched.
			this.uri = null;
		}
	}

	public final void restoreInstanceState(final Bundle savedInstanceState) {
		// Keys use the current id, so it must match the id used when saving.
		final String uri = savedInstanceState.getString("AlvavexMediaPlayer" + id + "_uri", null);
		if (uri != null) {
			Logger.debug(TAG, "restoreInstanceState " + id);
			final boolean autoStart = savedInstanceState.getBoolean("AlvavexMediaPlayer" + id + "_isPlaying", false);
			final boolean looping = savedInstanceState.getBoolean("AlvavexMediaPlayer" + id + "_isLooping", false);
			final boolean restartOnToggle = savedInstanceState.getBoolean("AlvavexMediaPlayer" + id + "_isRestartOnToggle", false);
			final int position = savedInstanceState.getInt("AlvavexMediaPlayer" + id + "_currentPosition", 0);
			open(Uri.parse(uri), looping, autoStart, restartOnToggle, position);
		}
	}
	
	public static void copyInstanceState(final Bundle from, final Bundle to, int id) {
		final String uri = from.getString("AlvavexMediaPlayer" + id + "_uri", null);
		// Copies the five keys for one id only when a uri is present; absent values read as false
		// or 0.
		if (uri != null) {
			to.putString("AlvavexMediaPlayer" + id + "_uri", uri);
			to.putBoolean("AlvavexMediaPlayer" + id + "_isPlaying", from.getBoolean("AlvavexMediaPlayer" + id + "_isPlaying"));
			to.putBoolean("AlvavexMediaPlayer" + id + "_isLooping", from.getBoolean("AlvavexMediaPlayer" + id + "_isLooping"));
			to.putBoolean("AlvavexMediaPlayer" + id + "_isRestartOnToggle", from.getBoolean("AlvavexMediaPlayer" + id + "_isRestartOnToggle"));
			to.putInt("AlvavexMediaPlayer" + id + "_currentPosition", from.getInt("AlvavexMediaPlayer" + id + "_currentPosition"));
		}
	}

	public final void setSurface(Surface surface) {
		this.surface = surface;
		// Applied at once when a player exists; otherwise onPrepared applies it after the next
		// open.
		if (player != null) {
			this.player.setSurface(this.surface);
		}
	}
	
}
