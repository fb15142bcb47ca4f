/*
 * Checks on a background thread whether an issue, or one vertical view of it, is bookmarked, and
 * broadcasts the answer to all registered clients. A non-null verticalId selects the vertical
 * lookup (type 2); otherwise the issue lookup (type 1) is used.
 */
package com.alvavex.svenbenny.applib.services;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Iterator;

/**
 * Eine AsyncTask um zu prüfen ob ein Issue/Vertikalansicht gemerkt wurde
 */
final class CheckBookmarkTask extends AsyncTask {
    final FavoritesService service;
    String issueId;
    String verticalId;

    CheckBookmarkTask(FavoritesService service) {
        this.service = service;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        if (verticalId != null) {
            return service.isBookmarkedInVertical(issueId, verticalId);
        } else {
            return service.isIssueBookmarked(issueId);
        }
    }

    @Override
    protected final void onPostExecute(Object object) {
        boolean isBookmarked = (Boolean) object;

        // Every registered client receives the answer, not only the one that asked.
        for (Iterator<Messenger> iterator = service.clients.iterator(); iterator.hasNext(); ) {
            Messenger messenger = iterator.next();
            Message message = Message.obtain(null, ServiceHandler.issueOrVerticalIsBookmarked);
            Bundle bundle = new Bundle();
            // A negative answer is an empty bundle, so receivers detect it by the missing issueID
            // key.
            if (isBookmarked) {
                if (verticalId != null) {
                    bundle.putString("verticalID", verticalId);
                }
                bundle.putString("issueID", issueId);
            }
            message.setData(bundle);
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                // A failed send unregisters that client.
                iterator.remove();
            }
        }
    }
}
