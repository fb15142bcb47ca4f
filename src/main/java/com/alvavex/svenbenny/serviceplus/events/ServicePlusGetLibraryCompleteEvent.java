/*
 * Event for a finished library fetch. Each constructor just forwards to the matching base one,
 * filling the exception, the stale-cache flag, both or neither.
 */
package com.alvavex.svenbenny.serviceplus.events;

public class ServicePlusGetLibraryCompleteEvent extends ServicePlusBaseEvent {
    public ServicePlusGetLibraryCompleteEvent() {
        super();
    }

    public ServicePlusGetLibraryCompleteEvent(boolean outOfDate) {
        super(outOfDate);
    }

    public ServicePlusGetLibraryCompleteEvent(Exception ex) {
        super(ex);
    }

    public ServicePlusGetLibraryCompleteEvent(Exception ex, boolean outOfDate) {
        super(ex, outOfDate);
    }
}
