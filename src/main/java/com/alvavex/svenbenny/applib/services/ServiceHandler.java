/*
 * Dispatches messages arriving through FavoritesService's Messenger. The register and unregister
 * codes edit the client list directly, and the three bookmark codes copy bundle fields into a new
 * AsyncTask and execute it. changeAvailability updates the availability flag on a plain thread.
 * The handler runs on the thread that created it, the main thread for a service's field
 * initializer, so client list changes here and in the tasks' onPostExecute do not race.
 */
package com.alvavex.svenbenny.applib.services;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Empfängt bestimmte Nachrichten und reagiert ensprechend
 */
final class ServiceHandler extends Handler {

    /**
     * Clients share these codes. Replies reuse removeBookmark and issueOrVerticalIsBookmarked for
     * their own answers, and newFavoriteCallback carries the same value as addBookmark.
     */
    protected static final int registerClient = 1, unregisterClient = 2, addBookmark = 3,
            removeBookmark = 4, issueOrVerticalIsBookmarked = 5, changeAvailability = 6,
            newFavoriteCallback = 3;
    final FavoritesService service;

    ServiceHandler(FavoritesService service) {
        this.service = service;
    }

    /**
     * Verarbeitet eine eingehende Nachricht
     *
     * @param message eine Nachricht
     */
    @Override
    public final void handleMessage(final Message message) {
        switch (message.what) {
            // ein neuer Client hat sich registriert
            case registerClient: {
                // replyTo is the client's Messenger. Registering it twice adds it twice, so it
                // gets each notification twice, while unregister removes only one entry.
                service.clients.add(message.replyTo);
                break;
            }
            // ein Client hat sich abgemeldet
            case unregisterClient: {
                service.clients.remove(message.replyTo);
                break;
            }
            // Hinzufügen eines Bookmark
            case addBookmark: {
                FavoritesService service = this.service;
                Bundle bundle = message.getData();
                AddBookmarkTask task = new AddBookmarkTask(service);
                task.issueId = bundle.getString("issueID");
                task.verticalId = bundle.getString("verticalID");
                task.favoriteName = bundle.getString("favoriteName");
                // Bundle getters give 0 or false for missing keys, so a message without
                // favoriteType stores type 0 and skips the duplicate check.
                task.verticalNumber = bundle.getInt("verticalNumber");
                task.favoriteType = bundle.getInt("favoriteType");
                task.isLocal = bundle.getBoolean("isLocal");
                task.execute();
                break;
            }
            // Löschen eines Bookmarks
            case removeBookmark: {
                FavoritesService service = this.service;
                Bundle bundle = message.getData();
                RemoveBookmarkTask task = new RemoveBookmarkTask(service);
                task.issueId = bundle.getString("issueID");
                task.verticalId = bundle.getString("verticalID");
                task.execute();
                break;
            }
            // ein Issue oder vertical ist bereits gemerkt?
            case issueOrVerticalIsBookmarked: {
                FavoritesService service = this.service;
                Bundle bundle = message.getData();
                CheckBookmarkTask task = new CheckBookmarkTask(service);
                task.issueId = bundle.getString("issueID");
                task.verticalId = bundle.getString("verticalID");
                task.execute();
                break;
            }
            // ein Issue wurde nachgeladen oder gelöscht
            case changeAvailability: {
                final FavoritesService service = this.service;
                Bundle bundle = message.getData();
                final String issueId = bundle.getString("issueID");
                final boolean isAvailable = bundle.getBoolean("isAvailable");
                // Runs on its own thread instead of a task and sends no notification to clients.
                // The update touches every bookmark row of the issue.
                new Thread() {

                    @Override
                    public final void run() {
                        SQLiteDatabase db = service.database.getWritableDatabase();
                        String[] args = {issueId};
                        ContentValues values = new ContentValues();
                        values.put("issue_available", isAvailable);
                        db.update("bookmarks", values, "issue_id = ?", args);
                    }

                }.start();
                break;
            }
            default: {
                // Unknown codes fall through to Handler's default, which does nothing.
                super.handleMessage(message);
            }
        }
    }
}
