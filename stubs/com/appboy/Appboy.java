// Stand-in for Appboy's Appboy (not served; the app also calls it as com.appboy.a_2): sessions,
// custom events, purchases, shares, feedback and the push token. What would go to Appboy's servers
// is kept in events, in order; nothing leaves the device. A session that was closed less than
// sessionTimeoutMillis ago is taken up again instead of starting a new one, as Appboy does.
package com.appboy;

import android.app.Activity;
import android.content.Context;

import com.appboy.b.c_2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Appboy {
    private static Appboy instance;

    public long sessionTimeoutMillis = 10000L;
    public boolean sessionOpen;
    private long sessionClosedAt = -1L;
    public String pushToken;
    public int slideupRefreshRequests;
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private Appboy() {
    }

    public static synchronized Appboy getInstance(Context context) {
        if (instance == null) {
            instance = new Appboy();
        }
        return instance;
    }

    /** Returns true when this starts a new session. */
    public synchronized boolean openSession(Activity activity) {
        if (sessionOpen) {
            return false;
        }
        sessionOpen = true;
        boolean resumed = sessionClosedAt >= 0 && System.currentTimeMillis() - sessionClosedAt < sessionTimeoutMillis;
        if (!resumed) {
            events.add("session start");
        }
        return !resumed;
    }

    public synchronized boolean closeSession(Activity activity) {
        if (!sessionOpen) {
            return false;
        }
        sessionOpen = false;
        sessionClosedAt = System.currentTimeMillis();
        return true;
    }

    public boolean registerAppboyGcmMessages(String registrationId) {
        pushToken = registrationId;
        return true;
    }

    public boolean logCustomEvent(String eventName) {
        events.add("custom event: " + eventName);
        return true;
    }

    public boolean logPurchase(String productId, String currencyCode, BigDecimal price, int quantity) {
        events.add("purchase: " + productId + " " + quantity + " x " + price + " " + currencyCode);
        return true;
    }

    public boolean logShare(c_2 socialNetwork) {
        events.add("share: " + socialNetwork);
        return true;
    }

    public boolean submitFeedback(String replyToEmail, String message, boolean isReportingABug) {
        if (message == null || message.trim().length() == 0) {
            return false;
        }
        events.add((isReportingABug ? "bug report from " : "feedback from ") + replyToEmail + ": " + message);
        return true;
    }

    /** Asks for the in-app messages (slideups) again. */
    public void requestSlideupRefresh() {
        slideupRefreshRequests++;
    }
}
