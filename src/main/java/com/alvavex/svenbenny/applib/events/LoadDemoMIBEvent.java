package com.alvavex.svenbenny.applib.events;

/**
 * Asks the reader to unpack and open the bundled demo issue.
 */
public class LoadDemoMIBEvent {
}
