/*
 * Deletes bookmark rows on a background thread. When anything was deleted, it sends the
 * removeBookmark code back to every registered client along with the issue and vertical ids.
 * ServiceHandler sets issueId and verticalId before execute.
 */
package com.alvavex.svenbenny.applib.services;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Iterator;

/**
 * Eine AsyncTask um einen Bookmark zu löschen
 */
final class RemoveBookmarkTask extends AsyncTask {

    final FavoritesService service;
    String issueId;
    String verticalId;

    RemoveBookmarkTask(FavoritesService service) {
        this.service = service;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        int affectedRows = 0;

        SQLiteDatabase db = service.database.getWritableDatabase();
        // With a vertical id, only that vertical's rows are deleted. Without one, every row for
        // the issue is deleted whatever its type, vertical bookmarks included.
        if (verticalId != null) {
            affectedRows = db.delete("bookmarks", "issue_id = ? and vertical_id = ?", new String[]{issueId, verticalId});
        } else {
            affectedRows = db.delete("bookmarks", "issue_id = ?", new String[]{issueId});
        }

        return affectedRows;
    }

    @Override
    protected final void onPostExecute(Object object) {
        int affectedRows = (Integer) object;
        // Zero affected rows means nothing matched, so clients are not told.
        if (affectedRows > 0) {
            for (Iterator<Messenger> iterator = service.clients.iterator(); iterator.hasNext(); ) {
                Messenger messenger = iterator.next();
                Message message = Message.obtain(null, ServiceHandler.removeBookmark);
                Bundle bundle = new Bundle();
                bundle.putString("issueID", issueId);
                bundle.putString("verticalID", verticalId);
                message.setData(bundle);
                try {
                    messenger.send(message);
                } catch (RemoteException e) {
                    // A failed send drops that client from the list.
                    iterator.remove();
                }
            }
        }
    }
}
