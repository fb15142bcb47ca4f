/*
 * Tests GcmRegistrar against two local HTTP servers: a ServicePlusServer on a free port that
 * records push registrations, and a server that answers every request with 503 and counts its
 * hits. setUp resets the process-wide ServicePlusManager, points it at the good server and resets
 * the process-wide registrar. Each test then fetches the app config and readies the registrar in
 * its own order. A registration is then started by the config answer, a NetworkConnectivityEvent
 * or a direct call. Outcomes are read from the registrar's log lines, the server's store and the
 * registration preferences.
 */
package com.alvavex.svenbenny.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alvavex.svenbenny.Await;
import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.applib.gcm.GcmRegistrar;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import de.greenrobot.event.EventBus;
import serviceplusserver.ServicePlusServer;

/** Push registration: the GCM stand-in gives the id, the ServicePlus server replacement receives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GcmRegistrarTest {
    /**
     * One manager object serves the whole process, so setUp clears its initialized and config
     * fields before initialize.
     */
    private static final ServicePlusManager SP = ServicePlusManager.INSTANCE;

    private Application app;
    private ServicePlusServer server;
    private HttpServer broken;
    private final AtomicInteger brokenHits = new AtomicInteger();
    private GcmRegistrar registrar;
    /**
     * Static because ConfigAnswers is a static class with no reference to the test instance;
     * fetchConfig compares it before and after.
     */
    private static final AtomicInteger configs = new AtomicInteger();
    private final ConfigAnswers configAnswers = new ConfigAnswers();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, and baseUrl() gives the URL with it.
        server = ServicePlusServer.start(0, new File("stubs/serviceplus-data"));
        broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", ex -> {
            brokenHits.incrementAndGet();
            // -1 sends no body; each hit is counted so a test can show how many requests reached
            // this server.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        broken.start();
        SP.initialized = false;
        SP.appConfig = null;
        SP.appConfigReceived = false;
        EventBus.getDefault().register(configAnswers);
        SP.initialize(app, "vogue", "client-key", "unique-1", "Google", server.baseUrl());
        ReaderActivity.pushEnabled = true;
        ReaderActivity.appboyEnabled = false;
        // The registrar is one per process; here it starts as on a fresh start of this test's app.
        registrar = GcmRegistrar.getInstance(app);
        // Resetting context, gcm and ready keeps state left by an earlier test from carrying over.
        registrar.context = app;
        registrar.gcm = null;
        registrar.ready = false;
    }

    @After
    public void tearDown() {
        registrar.ready = false;
        // Unregistering stops config answers from later tests reaching this test's counter.
        EventBus.getDefault().unregister(configAnswers);
        server.stop();
        broken.stop(0);
    }

    @Test
    public void afterTheAppConfigTheIdIsRegisteredStoredAndSent() {
        startAsTheReader();
        fetchConfig();
        Await.until(() -> logged("Successfully registered gcm id.") == 1);
        String id = registrar.registrationId;
        assertFalse(id.isEmpty());
        assertEquals(Arrays.asList(id), server.store.pushRegistrations());
        // The preferences are written after the send, so the test waits for them.
        Await.until(() -> id.equals(prefs().getString("gcm_registration_id", null)));
        // The stored app version is 1, which the next-but-one test treats as the current version.
        assertEquals(1, prefs().getInt("gcm_appVersion", 0));
    }

    @Test
    public void aFailedSendIsRetriedTenSecondsLater() {
        fetchConfig();
        // The config comes from the good server first; then baseUrl moves to the 503 server, so
        // the registration that the connectivity event starts goes there.
        SP.baseUrl = "http://127.0.0.1:" + broken.getAddress().getPort() + "/";
        startAsTheReader();
        EventBus.getDefault().post(new NetworkConnectivityEvent(true));
        Await.until(() -> logged("Failed to register gcm id.") == 1);
        // baseUrl is restored before the retry, and the settle shows that nothing reached the good
        // server in the meantime.
        SP.baseUrl = server.baseUrl();
        Await.settle();
        assertEquals(Collections.emptyList(), server.store.pushRegistrations());

        // Advancing the main looper's clock by 10 s runs the delayed retry, which now goes to the
        // good server; brokenHits of 1 shows the failed attempt was not repeated there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Await.until(() -> logged("Successfully registered gcm id.") == 1);
        assertEquals(Arrays.asList(registrar.registrationId), server.store.pushRegistrations());
        assertEquals(1, brokenHits.get());
    }

    @Test
    public void aStoredIdIsSentAgainOnlyForTheSameAppVersion() {
        // A stored id with app version 1 is kept: getRegistrationId returns it and it is sent as
        // is.
        prefs().edit().putString("gcm_registration_id", "reg-kept").putInt("gcm_appVersion", 1).commit();
        startAsTheReader();
        assertEquals("reg-kept", registrar.registrationId);
        fetchConfig();
        Await.until(() -> logged("Successfully registered gcm id.") == 1);
        assertEquals(Arrays.asList("reg-kept"), server.store.pushRegistrations());

        // With version 0 the stored id is dropped: getRegistrationId gives "", so a new id is got,
        // sent as the second registration and stored.
        prefs().edit().putString("gcm_registration_id", "reg-old").putInt("gcm_appVersion", 0).commit();
        startAsTheReader();
        assertEquals("", registrar.registrationId);
        fetchConfig();
        // logged counts over the whole test, so the second success shows as 2.
        Await.until(() -> logged("Successfully registered gcm id.") == 2);
        String fresh = server.store.pushRegistrations().get(1);
        assertNotEquals("reg-old", fresh);
        Await.until(() -> fresh.equals(prefs().getString("gcm_registration_id", null)));
    }

    @Test
    public void withoutNetworkNothingIsRegisteredUntilTheConnectionIsBack() {
        fetchConfig();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network info the registrar sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        startAsTheReader();
        // Called directly in place of the reader's first attempt; without a network it logs
        // "Unable to register gcm" and stores nothing.
        registrar.registerInBackground();
        Await.until(() -> logged("Unable to register gcm") == 1);
        assertEquals("", prefs().getString("gcm_registration_id", ""));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is restored, the event starts the registration again.
        EventBus.getDefault().post(new NetworkConnectivityEvent(true));
        Await.until(() -> logged("Successfully registered gcm id.") == 1);
        assertEquals(Arrays.asList(registrar.registrationId), server.store.pushRegistrations());
    }

    /**
     * As ReaderActivity.onCreate with push enabled: the services check, the stored id, ready. (Its own first
     * attempt is left to each test, so that one registration runs at a time.)
     */
    private void startAsTheReader() {
        assertTrue(registrar.checkPlayServices(null));
        // getRegistrationId gives the stored id, or "" when the stored version differs, as the
        // third test shows.
        registrar.registrationId = registrar.getRegistrationId();
        registrar.ready = true;
    }

    /** Fetches the config from the server and waits for its answer. */
    private void fetchConfig() {
        int before = configs.get();
        SP.fetchAppConfig();
        // Waits until at least one more config answer than before has been counted.
        Await.until(() -> configs.get() > before);
    }

    /** Counts the manager's answers to config requests. */
    public static class ConfigAnswers {
        public void onEvent(ServicePlusGetAppConfigCompleteEvent event) {
            configs.incrementAndGet();
        }
    }

    /** How often the registrar has logged this message (it logs each outcome of a registration or a send). */
    private static long logged(String message) {
        // Whole messages are compared, so only lines with exactly this text are counted.
        return ShadowLog.getLogsForTag("GcmRegistrar").stream().filter(l -> l.msg.equals(message)).count();
    }

    private SharedPreferences prefs() {
        // The preferences file that holds the id and its app version.
        return app.getSharedPreferences("gcm_pref_registration_id", Context.MODE_PRIVATE);
    }
}
