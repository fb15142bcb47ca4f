// Stand-in for Flurry's FlurryAgent (not served): sessions and events. Logged events are kept in
// events in the order they come (a timed one also in timedEvents until it is ended); nothing leaves
// the device.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FlurryAgent {
    public static String apiKey;
    public static int openSessions;
    public static boolean useHttps;
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static final Set<String> timedEvents = Collections.synchronizedSet(new LinkedHashSet<String>());

    private FlurryAgent() {
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        FlurryAgent.apiKey = apiKey;
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) {
            openSessions--;
        }
    }

    public static void setUseHttps(boolean useHttps) {
        FlurryAgent.useHttps = useHttps;
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        logEvent(eventId, parameters, false);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        events.add(parameters == null ? eventId : eventId + " " + parameters);
        if (timed) {
            timedEvents.add(eventId);
        }
    }

    public static void endTimedEvent(String eventId) {
        timedEvents.remove(eventId);
    }
}
