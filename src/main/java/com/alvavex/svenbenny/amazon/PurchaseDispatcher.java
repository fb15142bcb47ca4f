package com.alvavex.svenbenny.amazon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Carries the results of the ServicePlus calls for Amazon purchases back to the provider.
 */
final class PurchaseDispatcher {
    final PurchaseStatusListener listener;

    PurchaseDispatcher(PurchaseStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Subscription dates as ServicePlus reads them: UTC, "yyyy-MM-dd'T'HH:mm:ss'Z'".
     */
    static String formatDate(Date date) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe. Locale.US keeps
        // the digits ASCII whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        // Without UTC the device's time zone would shift the hour, while the literal 'Z' still
        // claimed UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
