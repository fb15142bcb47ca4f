/*
 * Background task that paints a still frame of an AlvaVexVideoView's video into a supplied bitmap.
 * It reads the video's width and height metadata and grabs the frame closest to the view's
 * lastPosition. It draws that frame into the bitmap and resizes coverView with
 * AlvaVexVideoView.computeLayoutParams. The resize is posted to the cover view's thread and
 * postInvalidate requests a redraw, because the work runs off the UI thread. Context and bitmap
 * are held weakly, so the task does nothing once either has been collected.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

final class PosterFrameTask extends AsyncTask {

    final AlvaVexVideoView view;
    WeakReference<Context> contextRef;
    WeakReference<Bitmap> bitmapRef;

    @Override
    protected final Object doInBackground(Object[] params) {
        return extractFrame();
    }

    /**
     * Constructor
     */
    public PosterFrameTask(AlvaVexVideoView view, Context context, Bitmap mBitmapReference) {
        this.view = view;

        contextRef = new WeakReference<>(context);
        bitmapRef = new WeakReference<>(mBitmapReference);
    }

    private Void extractFrame() {

        Context context = contextRef.get();
        Bitmap bitmap = bitmapRef.get();

        // Work starts only if context, bitmap, cover view and URI are all non-null. The weakly
        // held context is only checked here; the data source uses the view's own context.
        if (context != null && bitmap != null && view.coverView != null && view.uri != null) {

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
            retriever.setDataSource(view.getContext(), view.uri);

            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            // parseInt rejects null, so nothing is drawn if the video has no width or height metadata.
            if (w == null || h == null) {
                return null;
            }
            int width = Integer.parseInt(w);
            int height = Integer.parseInt(h);

            Canvas c = new Canvas(bitmap);

            // getFrameAtTime takes microseconds, so lastPosition is scaled by 1000. For example,
            // 2500 becomes 2,500,000 µs, which is 2.5 s if lastPosition is in milliseconds.
            Bitmap frame = retriever.getFrameAtTime((long) view.lastPosition * 1000, MediaMetadataRetriever.OPTION_CLOSEST);

            FrameLayout.LayoutParams params = AlvaVexVideoView.computeLayoutParams(view.getWidth(), view.getHeight(), width, height);
            if (this.view.coverView != null && frame != null) {
                try {
                    // The cover's existing params object is changed in place, then set again
                    // through post so that a layout pass on the UI thread picks up the new width
                    // and height.
                    final FrameLayout.LayoutParams cParams = (FrameLayout.LayoutParams) this.view.coverView.getLayoutParams();
                    cParams.width = params.width;
                    cParams.height = params.height;

                    // The frame is drawn unscaled at the bitmap's top-left corner.
                    c.drawBitmap(frame, 0, 0, null);
                    this.view.coverView.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (view.coverView != null) {
                                view.coverView.setLayoutParams(cParams);
                            }
                        }
                    });
                    this.view.coverView.postInvalidate();
                } catch (NullPointerException e) {
                }
            }
            } finally {
                // Sits in finally, so the retriever's native resources are released on every exit
                // path, including the early return when metadata is missing. Any exception thrown
                // by release is ignored.
                try {
                    retriever.release();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }
}
