/*
 * Base for completion events that carry a public success flag, an optional exception and a
 * stale-cache marker. No constructor here sets success, so it stays false until a caller assigns
 * it.
 */
package com.alvavex.svenbenny.serviceplus.events;

public abstract class ServicePlusBaseEvent {
    public boolean success = false;
    public Exception exception = null;
    public boolean cachedDataOutOfDate = false;

    public ServicePlusBaseEvent() {}

    public ServicePlusBaseEvent(Exception ex) {
        this.exception = ex;
    }

    public ServicePlusBaseEvent(boolean outOfDate) {
        cachedDataOutOfDate = outOfDate;
    }

    public ServicePlusBaseEvent(Exception ex, boolean outOfDate) {
        this.exception = ex;
        this.cachedDataOutOfDate = outOfDate;
    }
}
