// Stand-in for com.thirdparty.sdk.ActivityTracker (an unidentified tracking SDK, not served): init
// starts watching the app's activities and counts the ones that are started.
package com.thirdparty.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class ActivityTracker {
    private static boolean initialized;
    public static int startedActivities;

    private ActivityTracker() {
    }

    public static synchronized void init(Activity activity) {
        if (initialized) {
            return;
        }
        initialized = true;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
                startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }
}
