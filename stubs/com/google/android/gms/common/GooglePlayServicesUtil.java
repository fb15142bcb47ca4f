// Stand-in for Google Play services' GooglePlayServicesUtil (not served): the availability check
// of the services. In this build the services are the stand-ins next to this file, so they are
// always there; only the calls that the app makes are here.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int SERVICE_INVALID = 9;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }

    /** The codes that the user can mend by installing, updating or enabling the services. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == SERVICE_MISSING || errorCode == SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == SERVICE_DISABLED || errorCode == SERVICE_INVALID;
    }

    /** A dialog telling what is wrong; null for a code that the user cannot mend. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (!isUserRecoverableError(errorCode)) {
            return null;
        }
        String what = errorCode == SERVICE_VERSION_UPDATE_REQUIRED ? "needs an update"
                : errorCode == SERVICE_DISABLED ? "is disabled" : "is missing";
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services " + what + ".")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
