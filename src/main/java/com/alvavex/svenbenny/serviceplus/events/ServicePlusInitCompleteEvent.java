/*
 * Event for finished initialisation; it may carry an exception, and its stale-cache flag stays
 * false.
 */
package com.alvavex.svenbenny.serviceplus.events;

public class ServicePlusInitCompleteEvent extends ServicePlusBaseEvent {
    public ServicePlusInitCompleteEvent() {
        super();
    }

    public ServicePlusInitCompleteEvent(Exception ex) {
        super(ex);
    }
}
