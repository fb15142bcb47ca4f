// Stand-in for Google Analytics v4's GoogleAnalytics (not served; the app calls it under the
// obfuscated name com.google.android.gms.b.a_2): makes trackers and keeps the hits that they send
// in its dispatch queue (hits), which is where they wait for upload; nothing leaves the device.
package com.google.android.gms.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class a_2 {
    private static a_2 instance;

    /** The logger (getLogger()); a(int) sets its level. */
    public final Logger a = new Logger();
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private a_2() {
    }

    /** getInstance */
    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** newTracker(trackingId) */
    public h a(String trackingId) {
        return new h(this, trackingId);
    }

    public static final class Logger {
        public int level = 2;

        /** setLogLevel */
        public void a(int level) {
            this.level = level;
        }
    }
}
