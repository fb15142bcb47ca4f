package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.alvavex.svenbenny.mibkit.events.CompressEvent;

/**
 * Packs an issue folder into a .mib archive (the counterpart of MibDecompressor). The caller sets
 * sourcePath and destinationPath and runs a CompressTask with them; the task reports on the event
 * bus with events of eventClass.
 */
public class MibCompressor {
	public static final String TAG = MibCompressor.class.getSimpleName();

	public final Context context;
	public String sourcePath;
	public String destinationPath;
	public CompressTask task;

	public Class<? extends CompressEvent> eventClass = CompressEvent.class;

	public MibCompressor(Context context) {
		// The application context is kept so a long compression holds no activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * Returns null when eventClass cannot be instantiated.
	 */
	protected final CompressEvent createEvent() {
		CompressEvent event = null;
		try {
			// eventClass needs a public no-argument constructor. Otherwise the error is printed
			// and null is returned.
			event = eventClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return event;
	}

	public final boolean isRunning() {
		// False when no task has been set or the task has left the running state.
		return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
	}

	/**
	 * Cancels the running task; it removes its partial archive and reports a failed result.
	 */
	public final void shutdown() {
		if (task != null) {
			// Passing true interrupts the worker. The task also checks isCancelled before each
			// file.
			task.cancel(true);
		}
	}
}
