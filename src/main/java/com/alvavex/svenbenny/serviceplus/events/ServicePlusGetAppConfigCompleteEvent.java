/*
 * Event for a finished app config fetch. Each constructor just forwards to the matching base one,
 * filling the exception, the stale-cache flag, both or neither.
 */
package com.alvavex.svenbenny.serviceplus.events;

public class ServicePlusGetAppConfigCompleteEvent extends ServicePlusBaseEvent {
    public ServicePlusGetAppConfigCompleteEvent() {
        super();
    }

    public ServicePlusGetAppConfigCompleteEvent(Exception ex) {
        super(ex);
    }

    public ServicePlusGetAppConfigCompleteEvent(boolean outOfDate) {
        super(outOfDate);
    }

    public ServicePlusGetAppConfigCompleteEvent(Exception ex, boolean outOfDate) {
        super(ex, outOfDate);
    }
}
