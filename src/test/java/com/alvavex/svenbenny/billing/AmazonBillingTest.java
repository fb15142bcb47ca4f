/*
 * Runs BillingHelper with an AmazonPurchaseObserver as its provider against the Amazon SDK tester,
 * whose catalog setUp writes to external storage. The test registers itself on the default
 * EventBus to record setup response codes. BillingHelper keeps its provider and ready flag in
 * static fields, so tearDown disposes it and clears ready for the next test. Posted main-looper
 * work runs when a test calls idle(), so each check idles once after starting a request and then
 * reads what its callback collected.
 */
package com.alvavex.svenbenny.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.alvavex.svenbenny.amazon.AmazonPurchaseObserver;
import com.alvavex.svenbenny.billing.events.BillingManagerInitCompleteEvent;

import de.greenrobot.event.EventBus;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Amazon billing through BillingHelper and AmazonPurchaseObserver, against the Amazon SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AmazonBillingTest {
    Application app;
    /**
     * Response codes of each BillingManagerInitCompleteEvent, in order of arrival.
     */
    final List<Integer> setupCodes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the SDK tester's catalog (SKUs of their own: BillingHelper caches details across tests)
        FileUtils.writeStringToFile(new File(Environment.getExternalStorageDirectory(), "amazon.sdktester.json"),
                "{\"issue_201\": {\"itemType\": \"ENTITLED\", \"price\": 0.99},"
                        + " \"sub_yearly\": {\"itemType\": \"SUBSCRIPTION\", \"price\": 4.99}}", "UTF-8");
        EventBus.getDefault().register(this);
        // what WhiteLabelApplication does for the Amazon store
        BillingHelper.provider = new AmazonPurchaseObserver(app);
        // Initializing here means every test starts after setup; the null argument is passed as
        // given.
        BillingHelper.provider.initialize(app, null, BillingHelper.instance);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // dispose and ready = false undo setUp's static state, so the next test's initialize
        // starts anew.
        BillingHelper.dispose();
        BillingHelper.ready = false;
    }

    public void onEvent(BillingManagerInitCompleteEvent event) {
        setupCodes.add(event.mResponscode);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Integer> buy(PurchaseItem item) {
        List<Integer> results = new ArrayList<>();
        // A fresh activity for each purchase; the callback adds each result code to the list.
        BillingHelper.launchPurchaseFlow(Robolectric.buildActivity(Activity.class).setup().get(), item, results::add);
        // One idle runs what is due on the main looper, and the list holds whatever results came
        // by then.
        idle();
        return results;
    }

    @Test
    public void setupReportsReady() {
        // Checked right after setUp with no idle: exactly one code, 0, and the helper reports
        // ready.
        assertEquals(Collections.singletonList(0), setupCodes);
        assertTrue(BillingHelper.isReady());
    }

    @Test
    public void pricesArriveForEachProductOfTheCatalog() {
        final List<Collection<PurchaseItem>> answers = new ArrayList<>();
        final List<Integer> codes = new ArrayList<>();

        // Type 0 for the issue and 1 for the subscription; each answered item must carry its type
        // back.
        BillingHelper.instance.queryProductDetails(Arrays.asList(new PurchaseItem("issue_201", 0),
                new PurchaseItem("sub_yearly", 1)), (code, items) -> {
                    codes.add(code);
                    answers.add(items);
                });
        idle();

        assertEquals(Collections.singletonList(0), codes);
        assertEquals(2, answers.get(0).size());
        for (PurchaseItem item : answers.get(0)) {
            boolean subscription = item.sku.equals("sub_yearly");
            assertEquals(subscription ? 1 : 0, item.type);
            // Prices are the catalog's numbers formatted as currency, e.g. 4.99 gives "$4.99".
            assertEquals(subscription ? "$4.99" : "$0.99", item.price);
        }
    }

    @Test
    public void purchasesOfAnIssueAndASubscriptionEndUnpaid() {
        // 1: the purchase failed (the user backed out)
        assertEquals(Collections.singletonList(1), buy(new PurchaseItem("issue_201", 0)));
        assertEquals(Collections.singletonList(1), buy(new PurchaseItem("sub_yearly", 1)));
        // 5: a SKU that the store does not sell
        assertEquals(Collections.singletonList(5), buy(new PurchaseItem("issue_999", 0)));
    }

    @Test
    public void restoreWithNothingOwnedGivesNothing() {
        final List<Boolean> result = new ArrayList<>();

        // With nothing owned in the tester, startSetup's callback gets false once.
        BillingHelper.startSetup(result::add);
        idle();

        assertEquals(Collections.singletonList(false), result);
    }
}
