// Stand-in for Appboy's AppboySlideupManager (not served; called as com.appboy.ui.e.a_2): keeps the
// activity that in-app messages would be shown on. a() = getInstance, a(Activity) =
// registerSlideupManager, b(Activity) = unregisterSlideupManager.
package com.appboy.ui.e;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class a_2 {
    private static a_2 instance;
    private WeakReference<Activity> activity;

    private a_2() {
    }

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    public void b(Activity activity) {
        if (this.activity != null && this.activity.get() == activity) {
            this.activity = null;
        }
    }
}
