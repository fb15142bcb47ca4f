/*
 * Queues DecompressTask jobs on its own thread pool, refusing an archive path that is already
 * running or waiting. The executor's hooks record the running task in currentTask so duplicates
 * can be found. cancelAll shuts the pool down and posts a failed event for every task that never
 * started. Events are built by reflection from eventClass, so a replacement class needs an
 * accessible no-argument constructor.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.app.Notification;
import android.content.Context;

import com.alvavex.svenbenny.mibkit.events.DecompressEvent;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

public class MibDecompressor {
	static final String TAG = MibDecompressor.class.getSimpleName();
	private final Context appContext;

	public volatile ThreadPoolExecutor executor;
	/**
	 * Static and incremented for each finishing notification, so every notification gets its own
	 * id.
	 */
	static int notificationId = 0;

	public Class<? extends DecompressEvent> eventClass = DecompressEvent.class;

	Runnable currentTask;
	Notification notification;
	boolean notifyOnFinish = false;

	/**
	 * Returns null if eventClass cannot be instantiated.
	 */
	protected final DecompressEvent createEvent() {
		DecompressEvent event = null;
		try {
			event = eventClass.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return event;
	}

	public MibDecompressor(Context context) {
		appContext = context.getApplicationContext();
		// With an unbounded queue, ThreadPoolExecutor adds threads beyond the core size only when
		// the queue is full, so one thread runs tasks one at a time and a single currentTask field
		// is enough. allowCoreThreadTimeOut lets that thread end after 5 idle seconds.
		executor = new ThreadPoolExecutor(1, 2, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
			@Override
			protected final void beforeExecute(Thread t, Runnable r) {
				currentTask = r;
			}

			@Override
			protected final void afterExecute(Runnable r, Throwable t) {
				currentTask = null;
			}
		};
		executor.allowCoreThreadTimeOut(true);
	}

	public final void cancelAll() {
		if (executor.isShutdown())
			return;

		EventBus bus = EventBus.getDefault();
		// shutdownNow interrupts the running task, which posts its own done event, and returns the
		// tasks that never started, which get failure events here. After this the executor accepts
		// no new tasks.
		for (Runnable runnable : executor.shutdownNow()) {
			DecompressTask task = (DecompressTask) runnable;
			DecompressEvent e = createEvent();
			e.result = false;
			e.mMIBPath = task.mibPath;
			bus.post(e);
		}
	}

	public final boolean decompress(String mibPath, String decompressPath) {
		return decompress(mibPath, decompressPath, true);
	}

	public final boolean decompress(String mibPath, String decompressPath, boolean deleteMib) {
		return decompress(mibPath, decompressPath, deleteMib, true);
	}

	/**
	 * Returns false for a null path or an archive already running or queued, and true once the
	 * task is queued.
	 */
	public final boolean decompress(String mibPath, String decompressPath, boolean deleteMIB, boolean fireEvent) {
		if (mibPath == null)
			return false;
		if (decompressPath == null) {
			// Derives the target from the archive path. For "/data/mag-12.zip" the file name holds
			// "-", so the full path is cut at its last "-", giving "/data/mag". For "/data/x.mib"
			// the last four characters are dropped, giving "/data/x".
			decompressPath = mibPath.substring(mibPath.lastIndexOf(File.separator) + 1);
			if (decompressPath.contains("-")) {
				decompressPath = mibPath.substring(0, mibPath.lastIndexOf("-"));
			} else {
				decompressPath = mibPath.substring(0, mibPath.length() - 4);
			}
		}

		if (currentTask != null && DecompressTask.class.isInstance(currentTask)) {
			if (((DecompressTask) currentTask).mibPath.equals(mibPath)) {
				return false;
			}
		}

		BlockingQueue<Runnable> queue = executor.getQueue();
		if (!queue.isEmpty()) {
			for (Runnable runnable : queue) {
				if (((DecompressTask) runnable).mibPath.equals(mibPath)) {
					return false;
				}
			}
		}
		executor.execute(new DecompressTask(this, appContext, mibPath,
				decompressPath, deleteMIB, fireEvent));
		return true;
	}
}
