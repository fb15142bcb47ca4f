/*
 * Inserts one bookmark row on a background thread, then tells every registered client of the
 * service about it. ServiceHandler fills the package fields from a client message before calling
 * execute. doInBackground checks for an existing bookmark and inserts the row. onPostExecute runs
 * on the main thread and sends the new-favorite message to service.clients, dropping any client
 * whose messenger fails.
 */
package com.alvavex.svenbenny.applib.services;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Iterator;

/**
 * Eine AsyncTask um einen Bookmark hinzuzufügen
 */
final class AddBookmarkTask extends AsyncTask {

    final FavoritesService service;
    String issueId;
    String verticalId;
    int favoriteType;
    String favoriteName;
    boolean isLocal;
    int verticalNumber;

    AddBookmarkTask(FavoritesService service) {
        this.service = service;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // Type 1 is the issue-level bookmark and type 2 the one for a vertical view, matching the
        // type filters in FavoritesService's lookups. Any other type skips the duplicate check.
        if (favoriteType == 1 && service.isIssueBookmarked(issueId)) {
            return -1L;
        }
        if (favoriteType == 2 && service.isBookmarkedInVertical(issueId, verticalId)) {
            return -1L;
        }

        Long id;

        ContentValues contentValues = new ContentValues();
        contentValues.put("type", String.valueOf(favoriteType));
        contentValues.put("issue_id", issueId);
        contentValues.put("issue_available", isLocal);
        contentValues.put("vertical_id", verticalId);
        contentValues.put("bookmark_name", favoriteName);
        contentValues.put("vertical_num", verticalNumber);

        id = service.database.getWritableDatabase().insert("bookmarks", null, contentValues);
        return id;
    }

    @Override
    protected final void onPostExecute(Object object) {
        // -1 covers both the duplicate early returns and SQLiteDatabase.insert's failure result,
        // so clients are notified in neither case.
        boolean isDuplicate = ((Long) object) == -1;
        if (!isDuplicate) {
            for (Iterator<Messenger> iterator = service.clients.iterator(); iterator.hasNext(); ) {
                Messenger messenger = iterator.next();
                Message message = Message.obtain(null, ServiceHandler.newFavoriteCallback);
                Bundle bundle = new Bundle();
                bundle.putString("issueID", issueId);
                bundle.putString("verticalID", verticalId);
                message.setData(bundle);
                try {
                    messenger.send(message);
                } catch (RemoteException e) {
                    // Removing through the iterator drops a client whose process is gone without
                    // breaking the loop.
                    iterator.remove();
                }
            }
        }
    }
}
