/*
 * Fans each AnalyticsEvent posted on the default EventBus out to a list of analytics trackers.
 * start stores the TrackerConfig list and sets up one tracker for each entry by its type: 1 is
 * Google Analytics, 2 an f screen tracker, 3 Flurry and 4 an e instance. Entries of any other type
 * are skipped, both in start and in the event callback. onEventBackgroundThread then walks the
 * same list in the same order and translates each event for each entry, so the tracker fields it
 * reads are the ones start assigned. Nothing is reported until the static initialized flag is set
 * at the end of start.
 */
package com.alvavex.svenbenny.applib.analytics;

import android.app.Activity;

import de.greenrobot.event.EventBus;

import com.a.a.b.e;
import com.e.a.f;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.b.d_2;
import com.google.android.gms.b.h;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/** Singelton Wrapper für alle von der mibkit Library benötigten Tracker.
 */
public class EventTracker
{
    private static final String LOG_TAG = EventTracker.class.getSimpleName();
   
    /**
     * Created lazily by getInstance; the private constructor and the always-throwing clone keep it
     * the only EventTracker.
     */
    private static EventTracker instance   = null;
   
    /**
     * Static and public, set true at the end of start and never reset here;
     * onEventBackgroundThread ignores every event while it is false.
     */
    public static boolean initialized = false;
   
    /** Alle konfigurierten Tracker. */
    public ArrayList<TrackerConfig> trackerConfigs;
   
    /** Der konkrete Tracker für einen Seitenaufruf mit der screenTracker API.*/
    public f screenTracker;
    /**
     * Assigned only by a type 1 entry in start and read only in the type 1 case of the event
     * callback.
     */
    public h googleTracker;
   
    private EventTracker()
    {
        super();
    }
	
    /**
     * Returns the one shared instance and creates it on the first call; because the method is
     * synchronized, two first callers still get the same object.
     */
    public static synchronized EventTracker getInstance()
    {
        if (instance == null)
        {
    	    synchronized (EventTracker.class)
            {
    	    	if (instance == null)
                {
    	    		instance = new EventTracker();
    	    	}
            }
    	}
    	return instance;
    }
	
    /**
     * Throws unconditionally, so the singleton cannot be copied through clone.
     */
    public Object clone()throws CloneNotSupportedException
    {
    	throw new CloneNotSupportedException();
    }
   
    /**
     * Registriert sich am Event-Bus und initialisiert alle Tracker mit der übergebenen Konfiguration.
     * @param activity Aktivität der Applikation
     * @param trackerConfigs Konfigurationen der verwendeten Tracker
     */
    public final void start(Activity activity, ArrayList<TrackerConfig> trackerConfigs)
    {
    	// Replaced on every call, and the event callback iterates whatever list was stored last,
    	// so a later start with fewer entries stops events from reaching the trackers it leaves
    	// out.
    	this.trackerConfigs = trackerConfigs;
    	// Registering before the trackers exist is covered by the initialized flag: events
    	// delivered earlier are dropped, not queued. start runs again on every app config, but the
    	// tracker registers only once.
    	if (!EventBus.getDefault().isRegistered(this)) {
    	    EventBus.getDefault().register(this);
    	}
    	 
        // Entries are set up in list order; two entries of the same type both run, and for types 1
        // and 2 the later entry overwrites the tracker field.
        for (TrackerConfig trackerConfig : this.trackerConfigs)
        {
    	    switch (trackerConfig.type)
    	    {
    	        case 1: // Google Analytics
    	    	    com.google.android.gms.b.a_2 googleAnalytics = com.google.android.gms.b.a_2.a(activity.getApplicationContext());
                    // Built from the application context; the result of a(value) is kept in
                    // googleTracker and used for every later event.
                    googleTracker = googleAnalytics.a(trackerConfig.value);
                    if(Logger.debugMode)
                    googleAnalytics.a.a(1);
                    break;
                case 2:
                    // Each start builds a new f and replaces any earlier screenTracker; a() is
                    // called before b().
                    screenTracker = new f(activity.getApplicationContext(), trackerConfig.value);
                    screenTracker.a();  
                    screenTracker.b();                	
                    break;
                case 3: // Flurry
    	            // Flurry takes the activity itself and value as the session key; HTTPS is
    	            // switched on after the session has started.
    	            FlurryAgent.onStartSession(activity, trackerConfig.value);
                    FlurryAgent.setUseHttps(true);
                    break;
                case 4:
                	e scanalytics = e.a(activity);
                    scanalytics.c(trackerConfig.value);
                    // Only this type uses extra, which is written straight into the e field of the
                    // instance.
                    scanalytics.e = trackerConfig.extra;
                    scanalytics.b(true);
                    break;    
    	    }
    	}
    	// Set only after every entry has been set up, so a start whose setup throws on its first
    	// run leaves initialized false.
    	initialized = true;
    }

    /**
     * Zentraler Callback für ALLE Aufzeichnungsereignisse.
     * Events ohne screenTag werden als EVENT an die konfigurierten Tracker gemeldet
     * Events mit screenTag werden als SCREEN an die konfigurierten Tracker gemeldet. 
     * @param event Beobachtetes Aufzeichnungsereignis
     */
    public void onEventBackgroundThread(AnalyticsEvent event)
    {
    	// EventBus picks the delivery thread from the method name, so this runs on a background
    	// thread and every tracker call below runs off the main thread.
    	if(initialized)
    	{
            Logger.log(LOG_TAG, "Log event: " + event.mEventDescription);
            
            for (TrackerConfig trackerConfig : trackerConfigs)
            {
                switch (trackerConfig.type)
                {
        	    case 1: // Google Analytics
        	    	// Each break leaves only this tracker's case; the trackers listed after it still
        	    	// get the event.
        	    	if ("Article Entered".equals(event.mEventDescription))
        	        {
        	    	    break;
        	    	}	
        	    	else
        	        {
        	    		// A screen tag takes priority over the description: a tagged event sends
        	    		// only a screen hit, with the tag under "&cd", the Measurement Protocol
        	    		// screen-name field.
        	    		if (event.mScreenTag != null)
                        {
        	    		    googleTracker.a("&cd", event.mScreenTag);
                            googleTracker.a(new com.google.android.gms.b.c_2().a());
                        }
        	    		else if ("Item purchased".equals(event.mEventDescription))
                        {
        	    		    // build and send item hit to Google Analytics
        	    		    String transactionId = event.mParameters.get("issue");
        	    		    // Price must parse as a double, because a null or non-numeric value
        	    		    // throws here and ends the loop for the trackers after this one. The
        	    		    // value is normalised: "3" is sent as "3.0" and "2.50" as "2.5".
        	    		    String price = event.mParameters.get("price");
        	    		    String currency = event.mParameters.get("currency");

        	    		    com.google.android.gms.b.f itemBuilder = new com.google.android.gms.b.f();
        	    		    itemBuilder.a("&in", transactionId);
        	    		    itemBuilder.a("&ip", Double.toString(Double.valueOf(price)));
        	    		    itemBuilder.a("&cu", currency);
        	    		    // Every purchase is sent with a quantity of 1.
        	    		    itemBuilder.a("&iq", Long.toString(1));
        	    		    googleTracker.a(itemBuilder.a());
        	    	    }
        	    	    else if ("Article Viewed".equals(event.mEventDescription))
                        {
        	    	        // Each of the four reading events sets "&cd" to "Reading" first. It
        	    	        // then sends a d_2 hit built from "issue", the description and one
        	    	        // more parameter: "article" here and for bookmarks, "video id" for
        	    	        // videos and "link" for link areas.
        	    	        googleTracker.a("&cd", "Reading");
        	    	        googleTracker.a(new d_2().b(event.mParameters.get("issue")).a(event.mEventDescription).c(event.mParameters.get("article")).a());
        	    	    }
        	    	    else if ("Video Played".equals(event.mEventDescription))
                        {
        	    	    	googleTracker.a("&cd", "Reading");
        	    	        googleTracker.a(new d_2().b(event.mParameters.get("issue")).a(event.mEventDescription).c(event.mParameters.get("video id")).a());
                        }
        	    	    else if ("Vertical Bookmarked".equals(event.mEventDescription))
                        {
        	    	    	googleTracker.a("&cd", "Reading");
        	    	        googleTracker.a(new d_2().b(event.mParameters.get("issue")).a(event.mEventDescription).c(event.mParameters.get("article")).a());
        	            }
        	    	    else if ("Link Area".equals(event.mEventDescription))
        	    	    {
        	    	    	googleTracker.a("&cd", "Reading");
        	    	        googleTracker.a(new d_2().b(event.mParameters.get("issue")).a(event.mEventDescription).c(event.mParameters.get("link")).a());
        	    	    }
        	    	    else if ("Issue Opened".equals(event.mEventDescription))
        	    	    {
        	    	        // Issue Opened passes only the issue and the description, with no
        	    	        // third value and no "&cd" call.
        	    	        googleTracker.a(new d_2().b(event.mParameters.get("issue")).a(event.mEventDescription).a());
                        }
        	    	    else
        	    	    {
        	    	    	// Any other description falls back to issue, description and
        	    	    	// "article"; a missing key is passed on as null.
        	    	    	googleTracker.a(new d_2().b(event.mParameters.get("issue")).a(event.mEventDescription).c(event.mParameters.get("article")).a());
        	    	    }
        	    	}
                    break;
                    
        	    case 2:
        	    	// This keeps the same priority as type 1: Article Entered is dropped first,
        	    	// then the screen tag is checked before the description.
        	    	if("Article Entered".equals(event.mEventDescription))
        	    	{
        	    		break;
        	    	}
        	        else if (event.mScreenTag != null)
                    {
        	    		screenTracker.tagScreen(event.mScreenTag);
        	    	}
        	        else
        	        {
        	        	screenTracker.a(event.mEventDescription, event.mParameters);         
        	        }
                    break;
            
        	    case 3: // Flurry
        	    	if ("Article Entered".equals(event.mEventDescription))
        	    	{
    	    		    // Article Entered opens a timed Flurry event named "Article Viewed". The
    	    		    // Article Viewed event that later carries "duration" closes it under that
    	    		    // same name. Without "duration", Article Viewed is logged as an ordinary
    	    		    // event.
    	    		    FlurryAgent.logEvent("Article Viewed", event.mParameters, true);	
            	        break;
        	    	}
        	    	else if ("Article Viewed".equals(event.mEventDescription) && event.mParameters.containsKey("duration"))
        	    	{
        	    		FlurryAgent.endTimedEvent(event.mEventDescription);
        	        	break;
        	    	}
        	        else if (event.mScreenTag != null)
        	        {
        	            // Screen-tagged events are logged by their tag alone, without parameters.
        	            FlurryAgent.logEvent(event.mScreenTag);
                        break;
        	        }
                    FlurryAgent.logEvent(event.mEventDescription, event.mParameters);
                    break;
                    
        	    case 4:
        	    	// "Article Viewed" is not reported to this tracker.
        	    	if (!"Article Viewed".equals(event.mEventDescription))
                    {        
        	    	    e tracker2 = e.a();
        	    	    
                        // Hashtable rejects null keys and values, so every parameter must be
                        // non-null here. The copy is made even for screen events, so mParameters
                        // must not be null either.
                        Hashtable<String, String> hIdbEmplacements = new Hashtable<String, String>();
        	    	    for (Map.Entry<String, String> eachEntry: event.mParameters.entrySet())
        	    	    {
        	    	        hIdbEmplacements.put(eachEntry.getKey(), eachEntry.getValue());
        	    	    }

        	    	    if (event.mScreenTag != null)
                        {
        	    	        // Screen events pass only the tag, with null as the second argument.
        	    	        tracker2.a(event.mScreenTag, null);                			
                        }
        	    	    else
        	    	    { 
        	    	        if ("Link Area".equals(event.mEventDescription))
                            {
        	    	    	    // Link Area passes "link" first, then the literal "o", then "link
        	    	    	    // type".
        	    	    	    tracker2.a(event.mParameters.get("link"), "o", event.mParameters.get("link type"), hIdbEmplacements, null);
                            }
        	    	        else if ("Article Entered".equals(event.mEventDescription))
                            {
        	    	        	// Article Entered is reported under its "article" parameter, not
        	    	        	// its description; this break leaves case 4 the same way the break
        	    	        	// after the if-chain does.
        	    	        	tracker2.a(event.mParameters.get("article"), hIdbEmplacements); 
        	    	        	break;
            	    	    }
        	    	        else
        	    	        {
        	    	            tracker2.a(event.mEventDescription, hIdbEmplacements);	
        	    	        }
        	    	    }        		
                    }
        	    	else
        	    	{
        	    		break;
        	    	}
                    break;
                }
            }	
    	}
    }
}
