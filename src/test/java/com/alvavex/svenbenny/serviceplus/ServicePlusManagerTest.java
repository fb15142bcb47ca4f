/*
 * Tests drive the shared ServicePlusManager singleton against two local HTTP servers. One is a
 * ServicePlusServer seeded from a per-class copy of the stub data. The other is a JDK HttpServer
 * that answers every path with the mutable brokenStatus and brokenBody and counts its hits. Each
 * test re-initializes the manager through start(), and switching its base URL mid-test models
 * going offline or a misbehaving server while the manager keeps what it had cached. Results arrive
 * as EventBus events collected by Events and as listener callbacks recorded by Calls, and both
 * next() methods wait through Await until something arrives.
 */
package com.alvavex.svenbenny.serviceplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.alvavex.svenbenny.Await;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusBaseEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetLibraryCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusInitCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import de.greenrobot.event.EventBus;
import serviceplusserver.ServicePlusServer;

/**
 * ServicePlusManager against the ServicePlus server replacement, and against a broken server that answers
 * every request with brokenStatus and brokenBody.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServicePlusManagerTest {
    /**
     * One instance serves every test and keeps its fields between them; start() resets only the
     * flags it names, so fields such as sessionToken and library carry over.
     */
    private static final ServicePlusManager SP = ServicePlusManager.INSTANCE;
    private static final String DEMO_TOKEN = "st-demo-0001";

    /**
     * As a class rule the folder outlives each test, so the data built once in makeData is shared
     * by the server of every test.
     */
    @ClassRule
    public static final TemporaryFolder tmp = new TemporaryFolder();
    private static File data;

    private ServicePlusServer server;
    private HttpServer broken;
    /**
     * The HttpServer handler runs on the server's own threads while tests change these values,
     * hence volatile and an atomic counter.
     */
    private volatile int brokenStatus = 500;
    private volatile String brokenBody = "{}";
    /**
     * Tests read this count to show that a cached answer made no request (0) or that a stale one
     * made exactly one.
     */
    private final AtomicInteger brokenHits = new AtomicInteger();
    /**
     * JUnit builds a new test instance per test, so every test starts with empty event and call
     * records.
     */
    private final Events events = new Events();
    private final Calls calls = new Calls();

    /**
     * The server's data: stubs/serviceplus-data with its issue 101 alone, plus an issue 102, library expiry dates that are past for 102
     * and ahead for 101, and a running subscription 9 of the demo user (which entitles it to every issue).
     */
    @BeforeClass
    public static void makeData() throws IOException {
        // Copying keeps edits to the files away from the checked-in stub directory.
        data = tmp.newFolder("data");
        FileUtils.copyDirectory(new File("stubs/serviceplus-data"), data);
        ObjectMapper mapper = new ObjectMapper();
        // issues.json is read as a JSON array whose first element is issue 101.
        ArrayNode issues = (ArrayNode) mapper.readTree(new File(data, "issues.json"));
        // Issue 101 alone of the shipped catalogue.
        while (issues.size() > 1) {
            issues.remove(1);
        }
        // deepCopy gives issue 102 its own nodes, so changing its id and title leaves issue 101
        // untouched.
        ObjectNode second = ((ObjectNode) issues.get(0)).deepCopy().put("id", 102).put("title", "Second issue");
        // putObject replaces the copied identifiers, so 102 gets store SKUs of its own and does
        // not share 101's.
        second.putObject("product_identifiers").put("google", "issue_102").put("amazon", "issue_102");
        // add returns the array itself, so the written file holds issues 101 and 102.
        mapper.writeValue(new File(data, "issues.json"), issues.add(second));
        ObjectNode library = (ObjectNode) mapper.readTree(new File(data, "library.json"));
        // putArray replaces any expiry_dates the stub library already had.
        ArrayNode expiry = library.putArray("expiry_dates");
        // Issue 101 expires far ahead and 102 lies in the past; the library tests expect 102 to be
        // dropped from available issues and entitlements.
        expiry.addObject().put("issue_id", 101).put("expires_at", "2999-01-01T00:00:00Z");
        expiry.addObject().put("issue_id", 102).put("expires_at", "2001-01-01T00:00:00Z");
        mapper.writeValue(new File(data, "library.json"), library);
        ObjectNode owned = (ObjectNode) mapper.readTree(new File(data, "entitlements.json"));
        ((ArrayNode) owned.get("demo").get("subscriptions")).addObject().put("id", 9).put("expires_at", "2999-01-01T00:00:00Z");
        mapper.writeValue(new File(data, "entitlements.json"), owned);
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 picks a free port, and a new server per test keeps store records such as grants
        // and reported downloads from leaking into later tests.
        server = ServicePlusServer.start(0, data);
        broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", ex -> {
            brokenHits.incrementAndGet();
            // The length is taken from the UTF-8 bytes rather than the characters, so the declared
            // Content-Length matches what is written.
            byte[] body = brokenBody.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(brokenStatus, body.length);
            ex.getResponseBody().write(body);
            // Closing the exchange ends the response; without it the client would wait for the
            // rest of the body.
            ex.close();
        });
        broken.start();
        // Registration comes before start so the init event that start causes reaches Events; the
        // first test reads it.
        EventBus.getDefault().register(events);
        start(server.baseUrl());
    }

    @After
    public void tearDown() {
        // The default EventBus is process-wide, so unregistering keeps this instance from
        // collecting events of later tests.
        EventBus.getDefault().unregister(events);
        server.stop();
        // A zero delay stops the broken server at once, without waiting for open exchanges.
        broken.stop(0);
    }

    // Jobs

    @Test
    public void initializeAndFetchConfig_offlineTheCachedConfigStays() throws IOException {
        // This init event comes from the start call made in setUp.
        assertTrue(events.next(ServicePlusInitCompleteEvent.class).success);
        assertTrue(new File(SP.issuesDir).isDirectory() && new File(SP.cacheDir).isDirectory());
        // The agent must hold the app name, version, platform, a pixel size with density, the
        // Android version, a locale such as en_US, the app name again, two more fields, and the
        // unique id given to initialize.
        Matcher agent = Pattern.compile("vogue \\S+ \\(Google (\\d+)x(\\d+) \\d+ppi; Android [^;]+; [a-z]+_[A-Z]*; vogue; "
                + "[^;]+; [^;]+; unique-1\\)").matcher(SP.userAgent);
        assertTrue(SP.userAgent, agent.matches());
        // The first dimension must not be smaller than the second, so 1280x800 passes and 800x1280
        // fails.
        assertTrue("long edge first", Integer.parseInt(agent.group(1)) >= Integer.parseInt(agent.group(2)));

        ServicePlusGetAppConfigCompleteEvent fetched = fetchConfig();
        assertTrue(fetched.success && !fetched.cachedDataOutOfDate && SP.appConfig.isUpToDate());
        assertEquals(server.baseUrl() + "live", SP.appConfig.getLiveWindowUrl());

        // A port that nothing listens on makes every request fail while the config cached by the
        // previous fetch stays on disk.
        start(deadUrl());
        SP.fetchAppConfig();
        // The cached config is delivered first and flagged as out of date; the failed network
        // attempt follows as a second event.
        ServicePlusGetAppConfigCompleteEvent cached = events.next(ServicePlusGetAppConfigCompleteEvent.class);
        assertTrue(cached.success && cached.cachedDataOutOfDate);
        ServicePlusGetAppConfigCompleteEvent offline = events.next(ServicePlusGetAppConfigCompleteEvent.class);
        assertTrue(!offline.success && offline.cachedDataOutOfDate && offline.exception != null);
        // The failed fetch leaves the earlier live window URL in place.
        assertEquals(server.baseUrl() + "live", SP.appConfig.getLiveWindowUrl());
    }

    @Test
    public void libraryHasEntitlementsWithoutExpiredIssues() {
        fetchConfig();
        SP.setSessionToken(DEMO_TOKEN);
        assertTrue(loadLibrary().success);
        // The server lists and entitles 101 and 102; its expiry dates say that 102 has expired.
        assertEquals(Arrays.asList(101L), SP.library.getAvailableIssues());
        assertEquals(Arrays.asList(101L), SP.library.getEntitlements());
        assertEquals(Arrays.asList(9L), SP.library.getActiveSubscriptionProducts());
    }

    @Test
    public void issuesAndSubscriptionsCachedUnder20MinutesAreServedWithoutRequest() {
        SP.setSessionToken(DEMO_TOKEN);
        // 19 minutes is inside the 20-minute window, so both cached lists count as fresh.
        requestFromServerThenRestartBroken(19);
        SP.requestIssues(calls);
        SP.requestActiveSubscriptions(calls);
        // settle gives any request that should not happen time to reach the broken server before
        // the hit count is checked.
        Await.settle();
        assertEquals(Arrays.asList("issues 101 entitled fresh", "subscriptions 9 fresh"), calls.got);
        assertEquals(0, brokenHits.get());
    }

    @Test
    public void finishedDownloadIsReported() {
        fetchConfig();
        // Issue 101 and the value 1 are stored by the server as one record, {101, 1}.
        SP.notifyDownloadComplete(101, 1, calls);
        assertEquals("onComplete", calls.next());
        assertArrayEquals(new long[] {101, 1}, server.store.downloadsReported().get(0));
    }

    @Test
    public void googlePurchasesAreVerifiedConfirmedAndDeleted() throws Exception {
        fetchConfig();
        // Token g-1 buys issue_101 with no expiry, and g-2 buys sub_monthly with a far-future
        // expiry.
        server.store.grantGoogle("issue_101", "g-1", null);
        server.store.grantGoogle("sub_monthly", "g-2", "2999-01-01T00:00:00Z");
        // verifyPurchase blocks until it has an answer, so it runs off the main thread while Await
        // pumps the looper.
        assertTrue(offMain(() -> SP.verifyPurchase("issue", googleReceipt("issue_101", "g-1"), "sig")));
        SP.confirmPurchase(calls, googleReceipt("sub_monthly", "g-2"), "sig", "subscription");
        assertEquals("onCompleteWithSuccess true", calls.next());
        loadLibrary();
        // Once sub_monthly is confirmed, the reloaded library lists subscription product 9 as
        // active.
        assertEquals(Arrays.asList(9L), SP.library.getActiveSubscriptionProducts());

        assertTrue(offMain(() -> SP.deleteSubscription("sub_monthly")));
        loadLibrary();
        assertEquals(Collections.emptyList(), SP.library.getActiveSubscriptionProducts());
        // Deleting the subscription leaves the issue entitlement from g-1 in place.
        assertEquals(Arrays.asList(101L), SP.library.getEntitlements());
    }

    @Test
    public void amazonPurchasesAndUpdatesAreAccepted() throws JSONException {
        fetchConfig();
        server.store.grantAmazon("amz-user", "a-1", "issue_101");
        server.store.grantAmazon("amz-user", "a-2", "sub_monthly");
        // The URL is built from the manager's baseUrl, so it points at whichever server the last
        // start call named.
        String amazon = SP.baseUrl + "v5/markets/amazon/";
        // The callback names are inverted: onTokenError/onError/onEmpty are the accepted answers.
        new IssuePurchaseTask(SP, amazon + "purchase/issue/issue_101",
                new RequestParams("receipt", amazonReceipt("a-1", "issue_101")), calls, "issue_101").run();
        assertEquals("onTokenError issue_101", calls.next());
        new SubscriptionPurchaseTask(SP, amazon + "purchase/subscription/sub_monthly",
                new RequestParams("receipt", amazonReceipt("a-2", "sub_monthly")), calls, "sub_monthly").run();
        assertEquals("onError sub_monthly", calls.next());
        // The updates payload is a JSON object with a "receipts" array, sent Base64-encoded under
        // the "updates" key.
        String updates = new JSONObject().put("receipts", new org.json.JSONArray().put(amazonReceipt("a-1", "issue_101"))).toString();
        new UpdatePurchasesTask(SP, amazon + "update_purchases",
                new RequestParams("updates", Base64.encodeToString(updates.getBytes(), Base64.DEFAULT)), calls).run();
        assertEquals("onEmpty", calls.next());
    }

    @Test
    public void pushRegistrationIsSaved() {
        fetchConfig();
        SP.saveGcmRegistration("reg-1", calls);
        assertEquals("onEmpty", calls.next());
        // The server records each registration id it receives, in order.
        assertEquals(Arrays.asList("reg-1"), server.store.pushRegistrations());
    }

    @Test
    public void loginKeepsTheTokenAndDropsTheCachedLibrary() {
        fetchConfig();
        loadLibrary();
        // loadLibrary caches its answer as lib.json in cacheDir.
        File lib = new File(SP.cacheDir, "lib.json");
        assertTrue(lib.exists());

        // As MyAccountWebViewClient logs in, then the app starts again.
        SP.setSessionToken(DEMO_TOKEN);
        SP.persistSession(true);
        // Persisting a login removes the cached library, so the next load must ask the server with
        // the new token.
        assertFalse(lib.exists());
        start(server.baseUrl());
        // After the restart the token is still the one set before persisting.
        assertEquals(DEMO_TOKEN, SP.sessionToken);
        fetchConfig();
        loadLibrary();
        assertEquals(Arrays.asList(9L), SP.library.getActiveSubscriptionProducts());
    }

    // Rules and error paths

    @Test
    public void cacheOlderThan20MinutesIsShownThenRequestedAgain() {
        // 21 minutes is past the 20-minute window, so the cache is stale.
        requestFromServerThenRestartBroken(21);
        SP.requestIssues(calls);
        // The stale cache is shown first, and the refresh then goes to the broken server.
        assertEquals("issues 101 stale", calls.next());
        Await.until(() -> brokenHits.get() == 1);
        SP.requestAvailableSubscriptions(calls);
        assertEquals("subscriptions 9 stale", calls.next());
        // With the default 500 answer, the refresh of the subscriptions fails after the stale list
        // was shown.
        assertEquals("onFailure", calls.next());
    }

    @Test
    public void expiryDatesOfAnEarlierLibraryStillApplyToOneWithout() {
        fetchConfig();
        SP.setSessionToken(DEMO_TOKEN);
        loadLibrary();
        brokenStatus = 200;
        // This library has no expiry_dates and lists 102 as available and entitled.
        brokenBody = "{\"available_issues\":[101,102],\"entitlements\":[101,102],"
                + "\"available_subscription_products\":[9],\"active_subscription_products\":[]}";
        start(brokenUrl());
        fetchConfig();
        assertTrue(loadLibrary().success);
        // Issue 102 stays filtered out, because the expiry dates from the earlier library load
        // still apply.
        assertEquals(Arrays.asList(101L), SP.library.getAvailableIssues());
        assertEquals(Arrays.asList(101L), SP.library.getEntitlements());
    }

    @Test
    public void errorStatusGivesEachCallItsFailure() throws Exception {
        // brokenStatus is still 500, so every request gets an error status.
        start(brokenUrl());
        ServicePlusGetAppConfigCompleteEvent config = fetchConfig();
        assertTrue(!config.success && config.exception != null);
        // No config was ever fetched successfully in this test, so none is set.
        assertNull(SP.appConfig);
        ServicePlusGetLibraryCompleteEvent library = loadLibrary();
        assertTrue(!library.success && library.exception != null);
        assertNull(SP.library);

        SP.notifyDownloadComplete(101, 1, calls);
        assertEquals("onFailure", calls.next());
        assertFalse(offMain(() -> SP.verifyPurchase("issue", googleReceipt("issue_101", "g-1"), "sig")));
        assertFalse(offMain(() -> SP.deleteSubscription("sub_monthly")));
        SP.confirmPurchase(calls, googleReceipt("issue_101", "g-1"), "sig", "issue");
        // confirmPurchase reports completion rather than failure even when the server answers with
        // an error.
        assertEquals("onComplete", calls.next());
        SP.saveGcmRegistration("reg-1", calls);
        assertEquals("onFailure", calls.next());
        String amazon = SP.baseUrl + "v5/markets/amazon/";
        RequestParams receipt = new RequestParams("receipt", "x");
        new IssuePurchaseTask(SP, amazon + "purchase/issue/issue_101", receipt, calls, "issue_101").run();
        new SubscriptionPurchaseTask(SP, amazon + "purchase/subscription/sub_monthly", receipt, calls, "sub_monthly").run();
        // Under a 500 both Amazon purchase tasks call onSuccess, and below the update task calls
        // onLoaded.
        assertEquals(Arrays.asList("onSuccess", "onSuccess"), Arrays.asList(calls.next(), calls.next()));
        new UpdatePurchasesTask(SP, amazon + "update_purchases", new RequestParams("updates", "x"), calls).run();
        assertEquals("onLoaded", calls.next());
    }

    @Test
    public void bodyThatIsNotJsonFailsAndKeepsWhatWasCached() {
        fetchConfig();
        loadLibrary();
        brokenStatus = 200;
        // A 200 status with a body that is not JSON tests parse failure apart from status failure.
        brokenBody = "not json";
        start(brokenUrl());
        assertFalse(fetchConfig().success);
        // The failed parse keeps the config and library that were loaded earlier.
        assertEquals(server.baseUrl() + "live", SP.appConfig.getLiveWindowUrl());
        assertFalse(loadLibrary().success);
        assertEquals(Arrays.asList(101L), SP.library.getAvailableIssues());
        SP.requestAvailableSubscriptions(calls);
        assertEquals("onFailure", calls.next());
    }

    // Shared steps

    /** A fresh start of the manager, as the app's next start would make it, on this test's files. */
    private static void start(String baseUrl) {
        // Clearing these flags and the config makes the manager initialize again as a fresh launch
        // would.
        SP.initialized = false;
        SP.appConfig = null;
        SP.appConfigReceived = false;
        SP.configRequestPending = false;
        SP.libraryRequestPending = false;
        // The name, client key, unique id and platform given here appear in the user agent checked
        // by the first test.
        SP.initialize(RuntimeEnvironment.getApplication(), "vogue", "client-key", "unique-1", "Google", baseUrl);
    }

    /** Fetches the config; returns the network's outcome (after the event of a cached config, if one came). */
    private ServicePlusGetAppConfigCompleteEvent fetchConfig() {
        SP.fetchAppConfig();
        ServicePlusGetAppConfigCompleteEvent event = events.next(ServicePlusGetAppConfigCompleteEvent.class);
        // A successful but out-of-date cached config is followed by a second event with the
        // network result, so that second one is returned; any other first event is the only one.
        return event.success && event.cachedDataOutOfDate ? events.next(ServicePlusGetAppConfigCompleteEvent.class) : event;
    }

    private ServicePlusGetLibraryCompleteEvent loadLibrary() {
        SP.loadLibrary(true);
        return events.next(ServicePlusGetLibraryCompleteEvent.class);
    }

    /** Caches issues and subscriptions from the server, ages the cache, and starts again against the broken server. */
    private void requestFromServerThenRestartBroken(int ageMinutes) {
        fetchConfig();
        loadLibrary();
        SP.requestIssues(calls);
        SP.requestAvailableSubscriptions(calls);
        // Both callbacks must arrive before the cache files are aged, or a late write could reset
        // their times.
        Await.until(() -> calls.got.size() == 2);
        calls.got.clear();
        // The L makes the product a long; 21 minutes is 1,260,000 ms.
        long then = System.currentTimeMillis() - ageMinutes * 60 * 1000L;
        for (File f : new File(SP.cacheDir).listFiles()) {
            // The result is asserted, so a failed touch cannot leave the cache looking fresh.
            assertTrue(f.setLastModified(then));
        }
        start(brokenUrl());
        // Fetching the config here uses up its events and requests, and resetting the counter
        // keeps those hits out of the test's count.
        fetchConfig();
        brokenHits.set(0);
    }

    private String brokenUrl() {
        // The broken server was bound to port 0, so its real port is read back from its address.
        return "http://127.0.0.1:" + broken.getAddress().getPort() + "/";
    }

    private static String deadUrl() throws IOException {
        // The socket takes a free loopback port and releases it on return, so nothing is listening
        // there when the URL is used.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    private static String googleReceipt(String sku, String token) {
        // A purchaseState of 0 is written into every receipt.
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}";
    }

    /** An Amazon receipt as AmazonPurchaseObserver sends it (Base64.DEFAULT, line-broken). */
    private static String amazonReceipt(String token, String sku) throws JSONException {
        JSONObject receipt = new JSONObject().put("userId", "amz-user").put("token", token).put("sku", sku);
        // SKUs beginning with "sub" get a subscription item type with a start and end date; all
        // others are entitlements.
        if (sku.startsWith("sub")) {
            receipt.put("itemType", "SUBSCRIPTION").put("subscriptionPeriod",
                    new JSONObject().put("startDate", "2020-01-01T00:00:00Z").put("endDate", "2999-01-01T00:00:00Z"));
        } else {
            receipt.put("itemType", "ENTITLED");
        }
        return Base64.encodeToString(receipt.toString().getBytes(), Base64.DEFAULT);
    }

    /** Runs a blocking call on another thread while the main looper delivers its answer. */
    private static boolean offMain(Callable<Boolean> call) throws Exception {
        FutureTask<Boolean> task = new FutureTask<>(call);
        new Thread(task).start();
        Await.until(task::isDone);
        // get rethrows any exception of the call, wrapped in an ExecutionException.
        return task.get();
    }

    /** Takes the manager's events off the EventBus. */
    public static class Events {
        final List<ServicePlusBaseEvent> got = new ArrayList<>();

        public void onEvent(ServicePlusInitCompleteEvent event) {
            got.add(event);
        }

        public void onEvent(ServicePlusGetAppConfigCompleteEvent event) {
            got.add(event);
        }

        public void onEvent(ServicePlusGetLibraryCompleteEvent event) {
            got.add(event);
        }

        <T extends ServicePlusBaseEvent> T next(Class<T> type) {
            // Waits until an event of the asked type arrives, even if events of other types came
            // first.
            Await.until(() -> got.stream().anyMatch(type::isInstance));
            T event = type.cast(got.stream().filter(type::isInstance).findFirst().get());
            // Only the returned event is removed, so events of other types keep their place for
            // later calls.
            got.remove(event);
            return event;
        }
    }

    /** Records the calls of the manager's listeners and callbacks, in order. */
    static class Calls implements DownloadListener, ServicePlusResultListener, ServicePlusSubscriptionsListener,
            SubscriptionListener, IssueListener, TokenCallback, ErrorCallback, LoadCallback {
        final List<String> got = new ArrayList<>();

        String next() {
            Await.until(() -> !got.isEmpty());
            // Calls come back in the order they were recorded, oldest first.
            return got.remove(0);
        }

        public void onIssuesLoaded(List<ServicePlusIssue> issues) {
            StringBuilder s = new StringBuilder("issues");
            for (ServicePlusIssue issue : issues) {
                // Each issue adds its id, an entitled marker if set, and its freshness, as in
                // "issues 101 entitled fresh".
                s.append(' ').append(issue.getId()).append(issue.isEntitled() ? " entitled" : "").append(issue.isUpToDate() ? " fresh" : " stale");
            }
            got.add(s.toString());
        }

        public void onSuccess(List<ServicePlusSubscription> subscriptions) {
            StringBuilder s = new StringBuilder("subscriptions");
            for (ServicePlusSubscription subscription : subscriptions) {
                // Each subscription adds its id and freshness, as in "subscriptions 9 stale".
                s.append(' ').append(subscription.getId()).append(subscription.isUpToDate() ? " fresh" : " stale");
            }
            got.add(s.toString());
        }

        public void onCompleteWithSuccess(boolean success) {
            got.add("onCompleteWithSuccess " + success);
        }

        public void onComplete() {
            got.add("onComplete");
        }

        public void onFailure() {
            got.add("onFailure");
        }

        public void onEmpty() {
            got.add("onEmpty");
        }

        public void onSuccess() {
            got.add("onSuccess");
        }

        public void onLoaded() {
            got.add("onLoaded");
        }

        public void onError(String error) {
            got.add("onError " + error);
        }

        public void onTokenError(String error) {
            got.add("onTokenError " + error);
        }
    }
}
