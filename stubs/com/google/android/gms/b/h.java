// Stand-in for Google Analytics v4's Tracker (not served; called as com.google.android.gms.b.h):
// keeps the values set on it and puts each sent hit, with those values and its tracking id, into
// the dispatch queue of its GoogleAnalytics (a_2.hits).
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class h {
    private final a_2 analytics;
    private final Map<String, String> values = new HashMap<String, String>();

    h(a_2 analytics, String trackingId) {
        this.analytics = analytics;
        values.put("&tid", trackingId);
    }

    /** set(key, value) */
    public synchronized void a(String key, String value) {
        values.put(key, value);
    }

    /** send(hit) */
    public synchronized void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(values);
        sent.putAll(hit);
        analytics.hits.add(sent);
    }
}
