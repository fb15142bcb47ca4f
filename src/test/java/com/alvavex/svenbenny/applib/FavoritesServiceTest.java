/*
 * Exercises FavoritesService through its Messenger interface. Before each test a freshly created
 * service's binder is wrapped in a Messenger and the test's client messenger is registered with
 * what 1. Later messages carry Bundles of issue and vertical ids, and every message names the
 * client as replyTo. Replies arrive on the main looper and queue up in answers. Results are
 * checked two ways: answer() takes replies in arrival order, and list() reads the bookmarks table
 * straight from the service's database.
 */
package com.alvavex.svenbenny.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.alvavex.svenbenny.Await;
import com.alvavex.svenbenny.applib.services.FavoritesService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The bookmark service as its clients use it: messages in, answers to the registered reply messenger. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoritesServiceTest {
    private static final String ISSUE = "/files/my_issues/101";
    private static final String OTHER = "/files/my_issues/102";

    private ServiceController<FavoritesService> controller;
    private Messenger service;
    /**
     * Replies in arrival order; answer() removes them from the front.
     */
    private final List<Message> answers = new ArrayList<>();
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied because the looper recycles the original once handleMessage
            // returns.
            answers.add(Message.obtain(msg));
        }
    });

    @Before
    public void bindAndRegister() {
        controller = Robolectric.buildService(FavoritesService.class).create();
        // onBind is called directly and its binder is wrapped, so messages go straight to the
        // service without a Context bind.
        service = new Messenger(controller.get().onBind(new Intent()));
        // what 1 registers the reply messenger; anUnregisteredClientHearsNothingMore undoes it
        // with what 2.
        send(1, null);
    }

    @After
    public void destroy() {
        // Destroying after each test means the next one builds and registers on a new service.
        controller.destroy();
    }

    @Test
    public void clientAddsListsChecksRemovesAndMarksUnavailable() {
        // what 3 adds a bookmark and is answered with what 3; a null vertical with type 1 gives
        // the row "1 <issue> null Spring 0 1".
        send(3, bookmark(ISSUE, null, "Spring", 0, 1));
        assertEquals(3, answer().what);
        send(3, bookmark(ISSUE, "story", "The story", 2, 2));
        Message added = answer();
        assertEquals(3, added.what);
        assertEquals("story", added.getData().getString("verticalID"));
        // Both rows end in 1: the number is the one sent and the availability starts at 1.
        assertEquals(Arrays.asList("1 " + ISSUE + " null Spring 0 1", "2 " + ISSUE + " story The story 2 1"), list());

        // what 5 checks for a bookmark; when it is found the answer carries the same issue and
        // vertical ids.
        send(5, ids(ISSUE, "story"));
        Message checked = answer();
        assertEquals(5, checked.what);
        assertEquals(ISSUE, checked.getData().getString("issueID"));
        assertEquals("story", checked.getData().getString("verticalID"));

        // what 4 removes the page bookmark and answers with its vertical, which leaves only the
        // issue row.
        send(4, ids(ISSUE, "story"));
        Message removed = answer();
        assertEquals(4, removed.what);
        assertEquals("story", removed.getData().getString("verticalID"));
        assertEquals(Arrays.asList("1 " + ISSUE + " null Spring 0 1"), list());

        Bundle unavailable = ids(ISSUE, null);
        unavailable.putBoolean("isAvailable", false);
        send(6, unavailable);
        // what 6 with isAvailable false sets the issue's availability to 0. The asserts below show
        // that no answer comes for it ahead of the later check, so the test polls the table
        // instead.
        Await.until(() -> list().equals(Arrays.asList("1 " + ISSUE + " null Spring 0 0")));

        // A removal of a bookmark that isn't there: the check sent after it is the next answer.
        send(4, ids(ISSUE, "gone"));
        send(5, ids(ISSUE, null));
        assertEquals(5, answer().what);
        assertEquals(Arrays.asList("1 " + ISSUE + " null Spring 0 0"), list());
    }

    @Test
    public void aPageIsBookmarkedOncePerIssue() {
        send(3, bookmark(ISSUE, "story", "The story", 2, 2));
        assertEquals(ISSUE, answer().getData().getString("issueID"));
        send(3, bookmark(ISSUE, "story", "The story", 2, 2));
        // The first repeat matches both issue and vertical and is dropped; the OTHER one differs
        // only by issue and is stored.
        send(3, bookmark(OTHER, "story", "The story", 2, 2));
        // The repeated one got no answer.
        assertEquals(OTHER, answer().getData().getString("issueID"));
        assertEquals(Arrays.asList("2 " + ISSUE + " story The story 2 1", "2 " + OTHER + " story The story 2 1"), list());
    }

    @Test
    public void checkTellsAnIssueBookmarkFromAPageBookmark() {
        send(3, bookmark(ISSUE, null, "Spring", 0, 1));
        answer();
        // With only an issue bookmark stored, a check for one of its pages answers with an empty
        // Bundle, while a null vertical matches the issue bookmark.
        send(5, ids(ISSUE, "story"));
        assertTrue(answer().getData().isEmpty());
        send(5, ids(ISSUE, null));
        assertEquals(ISSUE, answer().getData().getString("issueID"));
        send(5, ids(OTHER, null));
        assertTrue(answer().getData().isEmpty());
    }

    @Test
    public void anUnregisteredClientHearsNothingMore() {
        send(2, null);
        send(3, bookmark(ISSUE, "story", "The story", 2, 2));
        // The add is still stored, so the test waits for the row and then settles to give any
        // reply time to arrive.
        Await.until(() -> list().size() == 1);
        Await.settle();
        assertTrue(answers.isEmpty());
    }

    private void send(int what, Bundle data) {
        Message msg = Message.obtain(null, what);
        msg.replyTo = client;
        // Without data the message keeps its default empty Bundle, as for register and unregister.
        if (data != null) {
            msg.setData(data);
        }
        try {
            service.send(msg);
        } catch (RemoteException e) {
            // A RemoteException from send ends the test as a failure.
            throw new AssertionError(e);
        }
    }

    private Message answer() {
        // Polls until a reply is queued and fails after Await's 30 s limit.
        Await.until(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    /** As ReaderActivity.onPageOpened sends it, for a bookmark of an issue on the device. */
    private static Bundle bookmark(String issue, String vertical, String name, int number, int type) {
        // E.g. bookmark(ISSUE, "story", "The story", 2, 2) adds the name, verticalNumber 2 and
        // favoriteType 2 to the two ids.
        Bundle bundle = ids(issue, vertical);
        bundle.putString("favoriteName", name);
        bundle.putInt("verticalNumber", number);
        bundle.putInt("favoriteType", type);
        bundle.putBoolean("isLocal", true);
        return bundle;
    }

    private static Bundle ids(String issue, String vertical) {
        Bundle bundle = new Bundle();
        bundle.putString("issueID", issue);
        bundle.putString("verticalID", vertical);
        return bundle;
    }

    /** The rows, as "type issue vertical name number available". */
    private static List<String> list() {
        List<String> rows = new ArrayList<>();
        // Reads through the service's own instance, so rows are checked without sending another
        // message; try-with-resources closes the cursor.
        try (Cursor c = FavoritesService.getInstance().database.getReadableDatabase().rawQuery(
                "select type, issue_id, vertical_id, bookmark_name, vertical_num, issue_available from bookmarks order by _id", null)) {
            while (c.moveToNext()) {
                // A null vertical_id prints as "null" through string concatenation, and ordering
                // by _id keeps the rows in insertion order.
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " "
                        + c.getInt(4) + " " + c.getInt(5));
            }
        }
        return rows;
    }
}
