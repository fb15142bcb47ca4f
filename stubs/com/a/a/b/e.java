// Stand-in for Adobe/Omniture AppMeasurement's ADMS_Measurement (not served; the app calls it under
// the obfuscated name com.a.a.b.e): a shared measurement object. c sets the report suite, e is the
// tracking server, b(Activity)/b() start and stop the activity, a(String, Hashtable) tracks an app
// state, a(String, String, String, Hashtable, Hashtable) tracks a link. Each call that tracks is
// kept in hits (pageName or link fields plus the context data); nothing leaves the device.
package com.a.a.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class e {
    private static e instance;

    public String reportSuiteId;
    /** The tracking server. */
    public String e;
    public boolean ssl;
    public boolean offlineTracking;
    public int offlineLimit;
    public boolean activityStarted;
    public final List<Map<String, Object>> hits = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    private e() {
    }

    /** sharedInstance(context) */
    public static synchronized e a(Context context) {
        return a();
    }

    /** sharedInstance() */
    public static synchronized e a() {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    public void c(String reportSuiteId) {
        this.reportSuiteId = reportSuiteId;
    }

    public void b(boolean ssl) {
        this.ssl = ssl;
    }

    public void a(boolean offlineTracking) {
        this.offlineTracking = offlineTracking;
    }

    public void a(int offlineLimit) {
        this.offlineLimit = offlineLimit;
    }

    /** startActivity */
    public void b(Context activity) {
        activityStarted = true;
    }

    /** stopActivity */
    public void b() {
        activityStarted = false;
    }

    /** trackAppState(pageName, contextData) */
    public void a(String pageName, Hashtable<String, ?> contextData) {
        Map<String, Object> hit = hit(contextData);
        hit.put("pageName", pageName);
        hits.add(hit);
    }

    /** trackLink(url, linkType, linkName, contextData, variables) */
    public void a(String url, String linkType, String linkName, Hashtable<String, ?> contextData, Hashtable<String, ?> variables) {
        Map<String, Object> hit = hit(contextData);
        if (variables != null) {
            hit.putAll(variables);
        }
        hit.put("linkURL", url);
        hit.put("linkType", linkType);
        hit.put("linkName", linkName);
        hits.add(hit);
    }

    private Map<String, Object> hit(Hashtable<String, ?> contextData) {
        Map<String, Object> hit = new HashMap<String, Object>();
        if (contextData != null) {
            hit.putAll(contextData);
        }
        hit.put("reportSuiteId", reportSuiteId);
        hit.put("trackingServer", e);
        return hit;
    }
}
