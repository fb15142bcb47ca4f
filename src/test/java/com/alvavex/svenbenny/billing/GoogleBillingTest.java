package com.alvavex.svenbenny.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.alvavex.svenbenny.billing.events.BillingManagerInitCompleteEvent;
import com.alvavex.svenbenny.billing.impl.InAppBillingHandler;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.android.vending.billing.InAppBillingService;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

import serviceplusserver.ServicePlusServer;

/** Google Play billing through BillingHelper and InAppBillingHandler, against the Play stand-in and the ServicePlus server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoogleBillingTest {
    /**
     * The bind intent as the app sends it; setUp makes it resolve to the store service.
     */
    static final Intent BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");

    Application app;
    InAppBillingService store;
    ServicePlusServer server;
    final List<Integer> setupCodes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = InAppBillingService.class.getName();
        // Without this resolve info, the package manager finds no service for the intent.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(BIND, info);
        store = installStore();
        server = ServicePlusServer.start(0, new File("stubs/serviceplus-data"));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        BillingHelper.dispose();
        BillingHelper.ready = false;
        server.stop();
    }

    public void onEvent(BillingManagerInitCompleteEvent event) {
        setupCodes.add(event.mResponscode);
    }

    /** A fresh Play Store stand-in that answers the app's bind intent. */
    InAppBillingService installStore() {
        InAppBillingService service = Robolectric.setupService(InAppBillingService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BIND,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), service.onBind(BIND));
        return service;
    }

    /** What WhiteLabelApplication does for the Google store. */
    void setUpGoogle(String licenseKey) {
        BillingHelper.provider = new InAppBillingHandler();
        BillingHelper.provider.initialize(app, licenseKey, BillingHelper.instance);
        // Idling lets the bind and the setup finish before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ServicePlus initialised on the server (the singleton outlives each test's application), config received. */
    void connectServicePlus() {
        final ServicePlusManager manager = ServicePlusManager.INSTANCE;
        // The manager outlives each test, so these flags are cleared before it is initialised
        // again.
        manager.initialized = false;
        manager.appConfigReceived = false;
        manager.initialize(app, "brand", "app", "key", "GooglePlay", server.baseUrl());
        manager.fetchAppConfig();
        waitFor(() -> manager.appConfigReceived);
    }

    /**
     * Polls for up to 20 s, running main looper tasks between polls and sleeping 5 ms so that
     * other threads (such as the HTTP server) can progress.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Restores purchases as BillingManager.syncLibrary does; returns the flag of the callback. */
    Boolean restore() {
        final List<Boolean> result = new ArrayList<>();
        BillingHelper.startSetup(result::add);
        waitFor(() -> !result.isEmpty());
        // Only the first callback's flag is returned.
        return result.get(0);
    }

    /** Starts a purchase and lets the store's buy screen answer it; returns what reached the caller. */
    List<Integer> buy(PurchaseItem item, int expectedRequestCode) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        BillingHelper.launchPurchaseFlow(activity, item, results::add);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // Issue purchases use request code 1001 and subscriptions 1002.
        assertEquals(expectedRequestCode, request.requestCode);
        request.send();
        Intent screen = shadowOf(app).getNextStartedActivity();
        Activity buyScreen = Robolectric.buildActivity(InAppBillingService.BuyActivity.class, screen).setup().get();
        // The buy screen finishes as soon as it is created, so its result can be read at once.
        assertTrue(buyScreen.isFinishing());
        // WhiteLabelActivity.onActivityResult hands every result to billing
        BillingHelper.handleActivityResult(request.requestCode, shadowOf(buyScreen).getResultCode(),
                shadowOf(buyScreen).getResultIntent());
        waitFor(() -> !results.isEmpty());
        return results;
    }

    /** The library the server gives this device. */
    JSONObject library() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "v5/library").openConnection();
        // The server picks the library by this header, so it must match the manager's.
        connection.setRequestProperty("User-Agent", ServicePlusManager.INSTANCE.userAgent);
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // "\\A" makes the whole response one token.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    static List<Long> ids(JSONArray array, String key) throws Exception {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // A null key means an array of plain ids; otherwise an array of objects holding the id
            // under that key.
            ids.add(key == null ? array.getLong(i) : array.getJSONObject(i).getLong(key));
        }
        return ids;
    }

    SharedPreferences ownedItems() {
        return app.getSharedPreferences("owned_items", Context.MODE_PRIVATE);
    }

    @Test
    public void setupReportsBillingReady() {
        setUpGoogle(null);

        assertEquals(Collections.singletonList(0), setupCodes);
        assertTrue(BillingHelper.isReady());
    }

    @Test
    public void pricesArriveForEachProduct() {
        setUpGoogle(null);
        // Amounts are in micros: 990000 / 1,000,000 = 0.99, shown as "$0.99"; 4490000 gives
        // "€4.49".
        store.sell("inapp", "issue_101", 990000L, "USD");
        store.sell("subs", "sub_monthly", 4490000L, "EUR");
        final List<Collection<PurchaseItem>> answers = new ArrayList<>();
        final List<Integer> codes = new ArrayList<>();

        BillingHelper.instance.queryProductDetails(Arrays.asList(new PurchaseItem("issue_101", 0),
                new PurchaseItem("sub_monthly", 1)), (code, items) -> {
                    codes.add(code);
                    answers.add(items);
                });
        waitFor(() -> !answers.isEmpty());

        assertEquals(Collections.singletonList(0), codes);
        assertEquals(2, answers.get(0).size());
        for (PurchaseItem item : answers.get(0)) {
            boolean subscription = item.sku.equals("sub_monthly");
            assertEquals(subscription ? 1 : 0, item.type);
            assertEquals(subscription ? "\u20ac4.49" : "$0.99", item.price);
            assertEquals(subscription ? "4490000" : "990000", item.priceAmountMicros);
            assertEquals(subscription ? "EUR" : "USD", item.priceCurrencyCode);
        }
    }

    @Test
    public void purchasesOfAnIssueAndASubscriptionEndUnpaid() {
        setUpGoogle(null);

        // 4: the user backed out (Play's USER_CANCELED)
        assertEquals(Collections.singletonList(4), buy(new PurchaseItem("issue_101", 0), 1001));
        assertEquals(Collections.singletonList(4), buy(new PurchaseItem("sub_monthly", 1), 1002));
        assertFalse(BillingHelper.isPurchased(new PurchaseItem("issue_101", 0)));
        assertFalse(BillingHelper.isPurchased(new PurchaseItem("sub_monthly", 1)));
    }

    @Test
    public void withoutAStoreBillingIsUnsupportedAndThePurchaseSaysSo() {
        // WhiteLabelApplication with neither store flag: no provider, billing not supported
        BillingHelper.provider = null;
        BillingHelper.ready = false;
        List<Integer> results = new ArrayList<>();

        BillingHelper.launchPurchaseFlow(Robolectric.buildActivity(Activity.class).setup().get(),
                new PurchaseItem("issue_101", 0), results::add);

        assertFalse(BillingHelper.isReady());
        assertEquals(Collections.singletonList(1), results);
    }

    @Test
    public void restoreVerifiesOwnedItemsAndDeletesRemovedSubscriptions() throws Exception {
        connectServicePlus();
        setUpGoogle(null);
        store.own("inapp", "issue_101", "tok-issue");
        store.own("subs", "sub_monthly", "tok-sub");
        server.store.grantGoogle("issue_101", "tok-issue", null);
        server.store.grantGoogle("sub_monthly", "tok-sub", "2099-01-01T00:00:00Z");

        assertTrue(restore());
        assertTrue(ids(library().getJSONArray("entitlements"), null).contains(101L));
        assertEquals(Collections.singletonList(9L), ids(library().getJSONArray("active_subscription_products"), "id"));
        // Owned SKUs are kept per type, under "owned_skus_subs" and "owned_skus_inapp".
        assertEquals(Collections.singleton("sub_monthly"), ownedItems().getStringSet("owned_skus_subs", null));

        // the subscription ends in the store: a store that only holds the issue
        BillingHelper.dispose();
        store = installStore();
        store.own("inapp", "issue_101", "tok-issue");
        setUpGoogle(null);

        assertTrue(restore());
        assertEquals(0, library().getJSONArray("active_subscription_products").length());
        // A subscription the store no longer holds is removed both on the server and from the
        // local set.
        assertTrue(ownedItems().getStringSet("owned_skus_subs", null).isEmpty());
        assertEquals(Collections.singleton("issue_101"), ownedItems().getStringSet("owned_skus_inapp", null));
    }

    @Test
    public void restoreWithNothingOwnedGivesNothing() throws Exception {
        connectServicePlus();
        setUpGoogle(null);

        assertFalse(restore());
        // The free issue 102 alone.
        assertEquals("[102]", library().getJSONArray("entitlements").toString());
        // A restore that owns nothing writes no inapp set at all.
        assertNull(ownedItems().getStringSet("owned_skus_inapp", null));
    }

    @Test
    public void itemOwnedByTheStoreIsReportedOwned() {
        setUpGoogle(null);
        store.own("inapp", "issue_101", "tok-issue");

        assertTrue(BillingHelper.isPurchased(new PurchaseItem("issue_101", 0)));
        // Ownership is checked per SKU and type: the same SKU as a subscription is not owned.
        assertFalse(BillingHelper.isPurchased(new PurchaseItem("issue_101", 1)));
    }

    @Test
    public void restoreKeepsAnItemTheServerDidNotGrantUnowned() throws Exception {
        connectServicePlus();
        setUpGoogle(null);
        store.own("inapp", "issue_101", "tok-never-paid");

        // The store owns the item, but the server never granted this token, so it must stay
        // unowned.
        restore();

        assertFalse(ids(library().getJSONArray("entitlements"), null).contains(101L));
        Set<String> owned = ownedItems().getStringSet("owned_skus_inapp", new HashSet<String>());
        assertFalse(owned.contains("issue_101"));
    }

    @Test
    public void restoreDoesNotChangeTheSetThePreferencesHandedOut() {
        ownedItems().edit().putStringSet("owned_skus_subs", Collections.singleton("sub_monthly")).commit();
        // Sets returned by SharedPreferences must not be modified, so the restore has to write a
        // new set rather than clear this one.
        Set<String> handedOut = ownedItems().getStringSet("owned_skus_subs", null);
        connectServicePlus();
        setUpGoogle(null);

        restore();

        assertEquals(Collections.singleton("sub_monthly"), handedOut);
        assertTrue(ownedItems().getStringSet("owned_skus_subs", null).isEmpty());
    }

    @Test
    public void anotherActivitysResultDoesNotEndThePurchase() {
        setUpGoogle(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        BillingHelper.launchPurchaseFlow(activity, new PurchaseItem("issue_101", 0), results::add);

        // Code 7 is not the purchase's request code, so the pending purchase stays open.
        BillingHelper.handleActivityResult(7, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());

        // Play's response code 1 reaches the caller as 4.
        BillingHelper.handleActivityResult(1001, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(Collections.singletonList(4), results);
    }

    @Test
    public void forgedPurchaseDataIsRefusedAndAPaidSubscriptionConfirmed() throws Exception {
        connectServicePlus();
        setUpGoogle(store.licenseKey());
        // the server would take the forged token: only the licence key check stops it
        server.store.grantGoogle("issue_101", "tok-forged", null);
        server.store.grantGoogle("sub_monthly", "tok-sub", "2099-01-01T00:00:00Z");

        // A forged issue purchase reaches the caller as 1 and is not recorded as owned; the paid
        // subscription gives 0.
        assertEquals(Collections.singletonList(1), paid(new PurchaseItem("issue_101", 0), "tok-issue", true));
        assertEquals(Collections.singletonList(0), paid(new PurchaseItem("sub_monthly", 1), "tok-sub", false));
        assertFalse(ownedItems().getStringSet("owned_skus_inapp", new HashSet<String>()).contains("issue_101"));
        assertEquals(Collections.singletonList(9L), ids(library().getJSONArray("active_subscription_products"), "id"));
        assertEquals(Collections.singleton("sub_monthly"), ownedItems().getStringSet("owned_skus_subs", null));
    }

    /**
     * Starts a purchase that the user pays (the store records it: the test's own call), and hands the app
     * the OK result of the buy screen, with the purchase data changed when forged; returns what reached
     * the caller.
     */
    List<Integer> paid(PurchaseItem item, String token, boolean forged) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> results = new ArrayList<>();
        BillingHelper.launchPurchaseFlow(activity, item, results::add);
        // The request code is read before the store records the purchase.
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        String type = item.type == 1 ? "subs" : "inapp";
        store.own(type, item.sku, token);
        Bundle owned = com.b.a.a.a_2.a.a(store.onBind(BIND)).a(3, app.getPackageName(), type, (String) null);
        // The bundle holds parallel lists: the SKU's index in the item list picks its purchase
        // data and its signature.
        int i = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").indexOf(item.sku);
        String data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(i);
        BillingHelper.handleActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", forged ? data.replace(token, "tok-forged") : data)
                .putExtra("INAPP_DATA_SIGNATURE", owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(i)));
        waitFor(() -> !results.isEmpty());
        return results;
    }
}
