/*
 * Drives EventTracker through the default EventBus. Each test starts the shared tracker with a
 * list of TrackerConfig entries, posts AnalyticsEvent objects and reads what each tracker
 * recorded. The records are read from the screenTracker's pending list, from the two hits lists
 * got in setUp and from FlurryAgent's static events and timedEvents; setUp empties all but the
 * first. Delivery runs off the test thread, so each test waits with Await on one of these lists
 * before it asserts.
 */
package com.alvavex.svenbenny.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.alvavex.svenbenny.Await;
import com.alvavex.svenbenny.applib.analytics.EventTracker;
import com.alvavex.svenbenny.applib.analytics.TrackerConfig;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.greenrobot.event.EventBus;

/** Analytics events from the bus reach the configured trackers (Localytics, Omniture, Flurry, Google Analytics). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventTrackerTest {
    private Activity activity;
    private List<Map<String, String>> googleHits;
    private List<Map<String, Object>> omnitureHits;

    @Before
    public void setUp() {
        // A fully set-up activity is needed because start() hands it to the tracker and the
        // googleHits lookup below takes it as its argument.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        googleHits = com.google.android.gms.b.a_2.a(activity).hits;
        // The lists are cleared in place rather than replaced, so the fields keep pointing at the
        // objects the trackers append to and see the hits that come later.
        googleHits.clear();
        omnitureHits = com.a.a.b.e.a().hits;
        omnitureHits.clear();
        FlurryAgent.events.clear();
        FlurryAgent.timedEvents.clear();
    }

    @Test
    public void anEventReachesEveryConfiguredTracker() {
        // In the order in which WhiteLabelActivity configures them.
        EventTracker tracker = start(2, 4, 3, 1);
        post(event("Article Shared", "issue", "guid-101", "article", "Cover"));
        // Only googleHits is waited on; the asserts that follow then require that each of the four
        // outputs holds exactly this one event.
        Await.until(() -> googleHits.size() == 1);

        // The screen tracker queues the event as "event:" plus the description plus the print of
        // the parameter map, e.g. "event:Article Shared {issue=guid-101, article=Cover}" in the
        // map's own order.
        assertEquals(Arrays.asList("event:Article Shared " + params("issue", "guid-101", "article", "Cover")),
                tracker.screenTracker.pending);
        assertEquals(1, omnitureHits.size());
        // This entry's pageName is the description and the issue parameter is copied as a field of
        // its own.
        assertEquals("Article Shared", omnitureHits.get(0).get("pageName"));
        assertEquals("guid-101", omnitureHits.get(0).get("issue"));
        assertEquals(Arrays.asList("Article Shared " + params("issue", "guid-101", "article", "Cover")), FlurryAgent.events);
        Map<String, String> hit = googleHits.get(0);
        // The hit carries hit type "event", category = description, action = issue and label =
        // article; "&tid" is "UA-1", the value start() gives type 1.
        assertEquals("event", hit.get("&t"));
        assertEquals("Article Shared", hit.get("&ec"));
        assertEquals("guid-101", hit.get("&ea"));
        assertEquals("Cover", hit.get("&el"));
        assertEquals("UA-1", hit.get("&tid"));
    }

    @Test
    public void aTrackerThatSkipsAnEventLeavesItToTheTrackersAfterIt() {
        EventTracker tracker = start(2, 1, 4, 3);
        post(event("Article Entered", "issue", "guid-101", "article", "Cover"));
        AnalyticsEvent viewed = event("Article Viewed", "issue", "guid-101", "article", "Cover");
        // duration is put in after event(), so only the Viewed event carries it.
        viewed.mParameters.put("duration", "12");
        post(viewed);
        // The wait is on Flurry: one logged event and no timed event left open means the Viewed
        // post has closed the timing that the Entered post began. The logged string has no
        // duration, so Flurry records only issue and article.
        Await.until(() -> !FlurryAgent.events.isEmpty() && FlurryAgent.timedEvents.isEmpty());

        // Localytics and Google Analytics leave "Article Entered" out, Omniture leaves "Article Viewed" out.
        assertEquals(1, tracker.screenTracker.pending.size());
        // Only the prefix is checked, because the rest also prints duration in the map's order.
        assertTrue(tracker.screenTracker.pending.get(0).startsWith("event:Article Viewed "));
        assertEquals(1, googleHits.size());
        assertEquals("Article Viewed", googleHits.get(0).get("&ec"));
        assertEquals(1, omnitureHits.size());
        // pageName is "Cover", the article, not the description as in the first test, so this
        // entry came from "Article Entered".
        assertEquals("Cover", omnitureHits.get(0).get("pageName"));
        // Flurry times the article from "Article Entered" to "Article Viewed".
        assertEquals(Arrays.asList("Article Viewed " + params("issue", "guid-101", "article", "Cover")), FlurryAgent.events);
    }

    @Test
    public void aSecondAppConfigStartsTheTrackersAgainButEventsCountOnce() {
        start(3, 1);
        // The second start reuses the singleton with the same configs; the counts below show that
        // a restarted tracker still handles each event once.
        start(3, 1);
        post(event("Issue Opened", "issue", "guid-101"));
        Await.until(() -> googleHits.size() == 1);
        // settle gives a second, duplicate delivery time to show up before the count is checked
        // again.
        Await.settle();
        assertEquals(1, googleHits.size());
        assertEquals(Collections.singletonList("Issue Opened " + params("issue", "guid-101")), FlurryAgent.events);
    }

    /** As WhiteLabelActivity does once the app config has come: one tracker per type, with its key. */
    private EventTracker start(int... types) {
        ArrayList<TrackerConfig> configs = new ArrayList<>();
        for (int type : types) {
            TrackerConfig config = new TrackerConfig();
            config.type = type;
            // Type 1 gets "UA-1" and every other type gets "key-<type>", e.g. 3 gives "key-3";
            // only type 4 gets an extra.
            config.value = type == 1 ? "UA-1" : "key-" + type;
            config.extra = type == 4 ? "metrics.example" : null;
            configs.add(config);
        }
        // getInstance returns the one tracker that all tests share, so start() acts on the same
        // object each time.
        EventTracker tracker = EventTracker.getInstance();
        tracker.start(activity, configs);
        return tracker;
    }

    private static AnalyticsEvent event(String description, String... params) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.mEventDescription = description;
        // Arguments are read in pairs as key and value; an odd count throws
        // ArrayIndexOutOfBoundsException at params[i + 1].
        for (int i = 0; i < params.length; i += 2) {
            event.mParameters.put(params[i], params[i + 1]);
        }
        return event;
    }

    /** The parameters as the event's own map prints them. */
    private static String params(String... params) {
        // A throwaway event's printed map gives the expected text in whatever key order
        // mParameters uses, so the asserts do not depend on the map type.
        return event("", params).mParameters.toString();
    }

    private static void post(AnalyticsEvent event) {
        EventBus.getDefault().post(event);
    }
}
