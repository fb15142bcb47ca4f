// Stand-in for Localytics' LocalyticsSession (not served; the app calls it under the obfuscated name
// com.e.a.f): a = open, b = upload, a(String, Map) = tagEvent; close and tagScreen are the calls
// whose bodies the app had copied. Events and screens are kept only while a session is open, in
// the queue that upload would send (pending); upload moves them to uploaded, and nothing leaves
// the device.
package com.e.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class f {
    public final String appKey;
    public boolean open;
    public final List<String> pending = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> uploaded = Collections.synchronizedList(new ArrayList<String>());

    public f(Context context, String appKey) {
        this.appKey = appKey;
    }

    /** open() */
    public void a() {
        open = true;
    }

    public void close() {
        open = false;
    }

    /** upload() */
    public void b() {
        synchronized (pending) {
            uploaded.addAll(pending);
            pending.clear();
        }
    }

    /** tagEvent(event, attributes): kept as "event:<name> <attributes>". */
    public void a(String event, Map<String, String> attributes) {
        if (event == null) {
            throw new IllegalArgumentException("event cannot be null");
        }
        if (open) {
            pending.add("event:" + event + " " + attributes);
        }
    }

    public void tagScreen(String screen) {
        if (screen == null) {
            throw new IllegalArgumentException("event cannot be null");
        }
        if (screen.length() == 0) {
            throw new IllegalArgumentException("event cannot be empty");
        }
        if (open) {
            pending.add("screen:" + screen);
        }
    }
}
