/*
 * Bound service that owns the bookmarks database and the list of client Messengers that receive
 * change notifications. Clients bind to get the binder of messenger, whose ServiceHandler turns
 * incoming messages into tasks. Those tasks read or write the bookmarks table and reply to the
 * clients. The two lookup methods run synchronous queries and are called from those tasks'
 * doInBackground.
 */
package com.alvavex.svenbenny.applib.services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Messenger;

import com.alvavex.svenbenny.applib.bookmarks.BookmarksDbHelper;

import java.util.ArrayList;

public class FavoritesService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while no service
     * instance is alive.
     */
    private static FavoritesService ourInstance;
    /**
     * Read and changed only on the main thread, by ServiceHandler and by the tasks' onPostExecute.
     */
    ArrayList<Messenger> clients = new ArrayList<Messenger>();
    public BookmarksDbHelper database;
    final Messenger messenger = new Messenger(new ServiceHandler(this));

    public static FavoritesService getInstance() {
        return ourInstance;
    }

    @Override
    public void onCreate() {
        database = new BookmarksDbHelper(getApplicationContext());
        ourInstance = this;
    }

    @Override
    public void onDestroy() {
        database.close();
        database = null;
        ourInstance = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * Prüft ob eine Vertikalansicht gemerkt wurde
     *
     * @param issueId    die IssueId
     * @param verticalId die verticalId
     * @return {@code true} wenn ja, andernfalls {@code false}
     */
    public final boolean isBookmarkedInVertical(String issueId, String verticalId) {
        boolean isBookmarked = false;

        SQLiteDatabase db = database.getReadableDatabase();
        String[] selectionArgs = {String.valueOf(2), issueId, verticalId};
        Cursor cursor = db.rawQuery("select 1 from bookmarks where type = ? and issue_id = ? and vertical_id= ?", selectionArgs);
        // moveToFirst is true only if the select 1 query matched at least one row. In both lookups
        // the cursor is closed before returning.
        isBookmarked = cursor.moveToFirst();
        cursor.close();

        return isBookmarked;
    }

    /**
     * Prüft ob ein Issue gemerkt wurde
     *
     * @param issueId die issueId
     * @return {@code true} wenn ja, andernfalls {@code false}
     */
    public final boolean isIssueBookmarked(String issueId) {
        boolean isBookmarked = false;

        SQLiteDatabase db = database.getReadableDatabase();
        String[] selectionArgs = {String.valueOf(1), issueId};
        Cursor cursor = db.rawQuery("select 1 from bookmarks where type = ? and issue_id = ?", selectionArgs);
        isBookmarked = cursor.moveToFirst();
        cursor.close();

        return isBookmarked;
    }
}
