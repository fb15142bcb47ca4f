package com.alvavex.svenbenny.whitelabelapplication;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.alvavex.svenbenny.whitelabelapplication.views.ProductStateListener;

import java.lang.ref.WeakReference;

/**
 * Async task to update the progress for a download of an issue.
 */
public final class DownloadProgressTask extends AsyncTask<Object, DownloadStatusHolder, Object> {

    /**
     * Held weakly so a queued task does not keep a finished activity alive; doInBackground quits
     * once it is collected.
     */
    private final WeakReference<Context> contextRef;

    /**
     * Reference to the associated product.
     */
    private final ProductInfo product;

    /**
     * May be null; onPostExecute then skips all updates, including the product's byte counts and
     * progress listeners.
     */
    private final ProductStateListener listener;

    /**
     * A persistent data holder for the download status of the associated product.
     */
    private final DownloadStatusHolder downloadStatus;

    /**
     * Constructor for a download progress task.
     *
     * @param listener the product state listener to be informed about updates on the progress of
     *                 the download. May be null.
     * @param context Context for accessing system resources.
     * @param product Reference to the associated object to access its properties.
     */
    public DownloadProgressTask(ProductStateListener listener, Context context, ProductInfo product) {
        // The holder starts with every field at -1, so a query that finds no row leaves status -1
        // and onPostExecute takes the default unbound branch.
        downloadStatus = new DownloadStatusHolder(this);

        this.listener = listener;
        contextRef = new WeakReference<Context>(context);
        this.product = product;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * Updates the download status of the product.
     */
    @Override
    protected final Object doInBackground(Object... parameters) {
        Context ctx = contextRef.get();

        if (isCancelled() || ctx == null) {
            return null;
        }

        DownloadManager.Query query = new DownloadManager.Query();
        // Filters on the product's current downloadId; a stale or removed id returns an empty
        // cursor rather than failing.
        query.setFilterById(product.downloadId);
        Cursor cursor = ((DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE))
                .query(query);
        // Only the first row is read; filtering by a single id yields at most one.
        if (cursor.moveToFirst()) {
            downloadStatus.bytesSoFar = cursor
                    .getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            downloadStatus.totalSize = cursor
                    .getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            downloadStatus.status = cursor
                    .getLong(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            downloadStatus.reason = cursor
                    .getLong(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
        }
        // Closed on both paths; the cursor is not used after this.
        cursor.close();

        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (listener == null) {
            return;
        }

        // Status is stored as long, but DownloadManager status codes fit in an int, so the cast
        // keeps them.
        switch ((int) downloadStatus.status) {
            case DownloadManager.STATUS_FAILED:
                // TODO: Handle reason
                listener.onProductUnbound(product);
                break;
            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                // Byte counts are copied to the product before listeners run, so onProgressChanged
                // receives the same values the product now holds.
                product.bytesDownloaded = downloadStatus.bytesSoFar;
                product.totalBytes = downloadStatus.totalSize;
                for (ProgressListener progressListener : product.listeners) {
                    progressListener.onProgressChanged(product.bytesDownloaded, product.totalBytes);
                }
                listener.onProductBound(product);
                break;
            // A finished download changes nothing here; the product's bound state is left as it
            // was.
            case DownloadManager.STATUS_SUCCESSFUL:
                break;
            default:
                listener.onProductUnbound(product);
                break;
        }
    }
}
