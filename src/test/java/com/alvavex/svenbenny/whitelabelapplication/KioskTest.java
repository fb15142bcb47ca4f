package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.alvavex.svenbenny.Await;
import com.alvavex.svenbenny.applib.fragments.IssueFragment;
import com.alvavex.svenbenny.billing.BillingHelper;
import com.alvavex.svenbenny.billing.PurchaseItem;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.alert.DownloadAlertActivity;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesHostFragment;
import com.android.vending.billing.InAppBillingService;
import com.b.a.a.a_2;
import com.serendipity.voguethailand.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The kiosk's product jobs from the app's start, as a user does them: download an issue and read it,
 * buy one, remove a downloaded one, follow internal links; then the rules these rest on.
 * <p>
 * The app keeps its state in process-wide singletons (IssueManager, ServicePlusManager, billing), so
 * each test starts it in a process of its own: a distinct (empty) instrumentedPackages gives each test
 * its own Robolectric sandbox, whose classes and statics start afresh, as after a process start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KioskTest.PlayDevice.class)
public class KioskTest {
    ActivityController<WhiteLabelActivity> controller;
    WhiteLabelActivity activity;

    /**
     * The application's onCreate() starts a server for each test; stopping it here frees its fixed
     * port for the next test.
     */
    @After
    public void closeApp() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        if (Device.server != null) {
            Device.server.stop();
        }
    }

    @Test
    @Config(application = KioskTest.OwnerDevice.class, instrumentedPackages = "kiosk.download")
    public void downloadingAnIssueOnAMeteredNetworkAsksThenUnpacksReportsAndOpensInTheReader() throws Exception {
        startApp();
        // The restore at start makes the bought issue the user's: it can be downloaded (the server
        // gives the content of an issue only to its owner).
        Await.until(() -> issue().downloadState == 1);

        button(R.id.download_button).performClick();
        // Robolectric's network is mobile (metered): the app asks first, and nothing is queued yet.
        assertEquals(-1, issue().downloadId);
        // getNextStartedActivity() takes the intent off the queue, so each started activity is
        // seen once.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadAlertActivity.class.getName(), ask.getComponent().getClassName());
        // Built with the started intent, so the alert gets the extras the app gave it.
        DownloadAlertActivity alert = Robolectric.buildActivity(DownloadAlertActivity.class, ask).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted, so the queueing and finish() are done before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.isFinishing());

        ProductInfo issue = issue();
        assertEquals(2, issue.downloadState);
        ShadowDownloadManager.ShadowRequest request = request(issue.downloadId);
        // The server gives this content only to the issue's owner, which is why OwnerDevice is
        // used.
        assertEquals(Device.server.baseUrl() + "v5/issues/101/content", request.getUri().toString());
        Await.settle();
        // The progress poll keeps the pending download as it is.
        assertEquals(2, issue().downloadState);

        // deliver() fetches as the download provider would; 200 means the server handed the
        // content over.
        assertEquals(200, deliver(issue.downloadId));
        Await.until(() -> issue().downloadState == 3);
        // issuesDir is joined to the id as a string, so it has to end with a separator.
        File folder = new File(ServicePlusManager.INSTANCE.issuesDir + "101");
        assertTrue(new File(folder, "issue.xml").isFile());
        Await.until(() -> Device.server.store.downloadsReported().size() == 1);
        // Exactly one download report, and it is for issue 101.
        assertArrayEquals(new long[] {101, 1}, Device.server.store.downloadsReported().get(0));

        button(R.id.read_button).performClick();
        // Now Reading shows the issue (it showed the demo until now).
        Await.until(() -> folder.getAbsolutePath().equals(reader().getArguments().getString(IssueFragment.MIBPath)));
        assertTrue(reader().isAdded());
    }

    @Test
    @Config(instrumentedPackages = "kiosk.purchase")
    public void buyingAnIssueWithTheStoreEndsUnpaid() throws Exception {
        startApp();
        // The price the test put on sale reaches the issue's buy button.
        Await.until(() -> shown(R.id.purchase_button) != null
                && "€2.99".equals(((Button) shown(R.id.purchase_button)).getText().toString()));
        Purchases listener = new Purchases();
        List<ProductPurchasedEvent> results = listener.results;
        EventBus.getDefault().register(listener);
        try {
            button(R.id.purchase_button).performClick();
            // Null if the click did not start the store's buy flow.
            ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
            assertNotNull(buy);
            buy.send();
            Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity store = Robolectric.buildActivity(InAppBillingService.BuyActivity.class, screen).setup().get();
            // The store's result goes back under the app's own request code, so the app takes it
            // as the answer to its buy request.
            shadowOf(activity).callOnActivityResult(buy.requestCode, shadowOf(store).getResultCode(),
                    shadowOf(store).getResultIntent());
            // One result has come; settling lets any later ones arrive before all of them are
            // checked.
            Await.until(() -> !results.isEmpty());
            Await.settle();
        } finally {
            // EventBus.getDefault() is process-wide; unregistering in finally keeps the listener
            // off later posts even when a step fails.
            EventBus.getDefault().unregister(listener);
        }
        for (ProductPurchasedEvent result : results) {
            // No posted result may be 1, and issue 101 stays at state 0, incomplete and unbought.
            assertTrue(result.mResult != 1);
        }
        assertEquals(0, issue().downloadState);
        assertFalse(issue().complete);
        assertFalse(BillingHelper.isPurchased(new PurchaseItem("issue_101", 0)));
    }

    @Test
    @Config(instrumentedPackages = "kiosk.confirm")
    public void aPaidIssueThatTheServerCouldNotConfirmYetIsTheUsersAfterTheLibrarySyncsWithTheStore() throws Exception {
        startApp();
        Await.until(() -> shown(R.id.purchase_button) != null);
        LateRecord listener = new LateRecord();
        EventBus.getDefault().register(listener);
        try {
            button(R.id.purchase_button).performClick();
            // The user pays: the store records the sale (the test's own call) and its buy screen answers OK.
            ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
            // own() comes before the owned items are read, so the list holds this sale; PlayDevice
            // owns nothing else, so entry 0 is it.
            Device.play.own("inapp", "issue_101", "token-late");
            Bundle owned = a_2.a.a(Device.play.onBind(Device.PLAY)).a(3, activity.getPackageName(), "inapp", (String) null);
            shadowOf(activity).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0))
                    .putExtra("INAPP_DATA_SIGNATURE", owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(0)));
            Await.until(() -> !listener.results.isEmpty());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        // The server had no record of the sale yet: result 5, on which the library syncs with the store.
        assertEquals(5, listener.results.get(0).mResult);
        // After the sync issue 101 is back at state 1, downloadable, as after the restore in the
        // other tests.
        Await.until(() -> issue().downloadState == 1);
    }

    @Test
    @Config(application = KioskTest.OwnerDevice.class, instrumentedPackages = "kiosk.remove")
    public void removingADownloadedIssueInTheArchiveDeletesItAndItCanBeDownloadedAgain() throws Exception {
        startApp();
        Await.until(() -> issue().downloadState == 1);
        // On wifi the download is queued without the ask screen.
        onWifi();
        button(R.id.download_button).performClick();
        deliver(issue().downloadId);
        Await.until(() -> issue().downloadState == 3);
        File folder = new File(ServicePlusManager.INSTANCE.issuesDir + "101");
        assertTrue(folder.isDirectory());

        // Back on the issues screen, its header offers the archive.
        tapDrawer(WhiteLabelActivity.aboutTitle);
        tapDrawer(WhiteLabelActivity.issuesTitle);
        View archive = tab(0).getView().findViewById(R.id.featured_content_archive_button);
        assertEquals(View.VISIBLE, archive.getVisibility());
        archive.performClick();
        Await.until(() -> screen(WhiteLabelActivity.archiveTitle) != null && screen(WhiteLabelActivity.archiveTitle).getView() != null);
        AbsListView archived = (AbsListView) screen(WhiteLabelActivity.archiveTitle).getView().findViewById(R.id.archive_list);
        // Issue 101 is the one titled "Demo issue", and it is the only archived one.
        assertEquals(1, archived.getCount());
        assertEquals("Demo issue", ((ProductInfo) archived.getItemAtPosition(0)).title);
        // Selecting the row brings up the contextual action bar that tapActionItem searches.
        archived.performItemClick(archived.getAdapter().getView(0, null, archived), 0, 0);
        tapActionItem(R.id.delete);
        // Lets the confirm dialog come up before it is fetched.
        Await.settle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Await.until(() -> !folder.exists());
        // Removal sends the issue back to state 1, so it can be downloaded again.
        assertEquals(1, issue().downloadState);
        // Only the wait matters here: the download button is offered again.
        button(R.id.download_button);
    }

    @Test
    @Config(instrumentedPackages = "kiosk.links")
    public void internalLinksOpenTheirScreens() {
        startApp();
        // Each link reaches the running activity as a new intent, not as a fresh start.
        link("internal://help/open");
        Await.until(() -> WhiteLabelActivity.helpTitle.equals(top()));
        link("internal://now_reading/open");
        Await.until(() -> WhiteLabelActivity.nowReadingTitle.equals(top()));
        link("internal://library/open");
        Await.until(() -> WhiteLabelActivity.issuesTitle.equals(top()));

        // An issue link shows the issues screen with that issue's preview.
        tapDrawer(WhiteLabelActivity.aboutTitle);
        link("internal://issue/101");
        Await.until(() -> WhiteLabelActivity.issuesTitle.equals(top()));
        assertEquals(101, preview());
    }

    @Test
    @Config(instrumentedPackages = "kiosk.startlink")
    public void anIssueLinkThatStartsTheAppShowsThatIssuesPreviewOnceTheLibraryHasIt() {
        // The link is the starting intent; the preview can only appear once the library lists
        // issue 102.
        controller = Robolectric.buildActivity(WhiteLabelActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("internal://issue/102"))).setup();
        activity = controller.get();
        assertEquals(102, preview());
    }

    /** The issue of the preview that the issues screen shows on its own, once it does. */
    long preview() {
        // The preview is a child fragment of the issues screen, tagged "preview".
        Await.until(() -> screen(WhiteLabelActivity.issuesTitle) != null
                && screen(WhiteLabelActivity.issuesTitle).getChildFragmentManager().findFragmentByTag("preview") != null);
        DialogFragment preview = (DialogFragment) screen(WhiteLabelActivity.issuesTitle).getChildFragmentManager().findFragmentByTag("preview");
        assertTrue(preview.getDialog().isShowing());
        List<ProductInfo> shown = preview.getArguments().getParcelableArrayList("products");
        // The preview holds exactly one product: the linked issue.
        assertEquals(1, shown.size());
        return shown.get(0).issueId;
    }

    @Test
    @Config(application = KioskTest.OwnerDevice.class, instrumentedPackages = "kiosk.network")
    public void aDownloadNeedsANetworkStartsWithoutAskingOnWifiAndAFailedOneCanBeTriedAgain() throws Exception {
        startApp();
        Await.until(() -> issue().downloadState == 1);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // With no active network the click shows a toast and queues nothing.
        network.setActiveNetworkInfo(null);
        button(R.id.download_button).performClick();
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, issue().downloadId);

        // On wifi (not metered) the download is queued at once, without asking.
        onWifi();
        button(R.id.download_button).performClick();
        // Null: no ask screen was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        long first = issue().downloadId;
        assertEquals(2, issue().downloadState);

        // The download provider gives up (say the connection broke).
        request(first).setStatus(DownloadManager.STATUS_FAILED);
        // The same broadcast deliver() sends, with the request marked failed instead.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first));
        Await.untilTicking(() -> issue().downloadState == 99);
        assertEquals("Download Failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ServicePlusManager.INSTANCE.issuesDir + "101").exists());

        // A moment later (a progress check still under way ends first) the user tries again.
        Await.settle();
        button(R.id.download_button).performClick();
        // A retry queues a new request under a new id.
        assertTrue(issue().downloadId != first);
        assertEquals(200, deliver(issue().downloadId));
        Await.until(() -> issue().downloadState == 3);
    }

    @Test
    @Config(application = KioskTest.ExpiryDevice.class, instrumentedPackages = "kiosk.expiry")
    public void theLibraryRemovesDownloadedIssuesWhoseTimeIsUp() {
        startApp();
        File issues = new File(ServicePlusManager.INSTANCE.issuesDir);
        // The singular message: exactly one issue expired.
        Await.until(() -> ShadowToast.showedToast(activity.getString(R.string.expired_issues_dialog_message_sing)));
        assertFalse(new File(issues, "101").exists());
        assertTrue(new File(issues, "102/issue.xml").isFile());
        // The expired issue is no longer offered, once the catalogue (here: the subscription) arrived.
        Await.until(() -> IssueManager.getInstance().products.findByIdAndType(9, 1) != null);
        assertNull(IssueManager.getInstance().products.findByIdAndType(101, 0));
    }

    @Test
    public void theProductsCanBeWalkedWhileProductsAreStored() {
        // The price details walk the products on a thread of their own while the executor still stores products.
        startApp();
        ProductCollection products = IssueManager.getInstance().products;
        Await.until(() -> products.findByIdAndType(101, 0) != null && products.findByIdAndType(102, 0) != null);
        // Toggling each product while the for-each walks the collection must not throw.
        for (ProductInfo product : products) {
            products.toggleProduct(product);
        }
        assertNotNull(products.findByIdAndType(101, 0));
    }

    /** Hears the purchase results the app posts. */
    public static class Purchases {
        /**
         * Every event, in the order it arrived.
         */
        final List<ProductPurchasedEvent> results = new ArrayList<>();

        public void onEvent(ProductPurchasedEvent event) {
            results.add(event);
        }
    }

    /** ... and the store's record of the sale reaches the server only once the app's confirmation was refused. */
    public static class LateRecord extends Purchases {
        @Override
        public void onEvent(ProductPurchasedEvent event) {
            super.onEvent(event);
            // Runs on each event, so the server gets the record only after the app's first
            // confirmation was answered; the token matches the one owned at the store.
            Device.server.store.grantGoogle("issue_101", "token-late", null);
        }
    }

    // The app as the user starts it

    void startApp() {
        // setup() takes the activity through resume; the application, with its server and store,
        // exists before it.
        controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        activity = controller.get();
        // The demo issue unpacks, and the brand's start screen (the issues) comes up.
        Await.until(() -> screen(WhiteLabelActivity.issuesTitle) != null);
    }

    /** Issue 101 as the app holds it, once the catalogue has it. */
    static ProductInfo issue() {
        // Looked up afresh on each call, so changes to the issue's state show.
        Await.until(() -> IssueManager.getInstance().products.findByIdAndType(101, 0) != null);
        return IssueManager.getInstance().products.findByIdAndType(101, 0);
    }

    IssueFragment reader() {
        return (IssueFragment) activity.getSupportFragmentManager().findFragmentByTag(WhiteLabelActivity.nowReadingTitle);
    }

    static ShadowDownloadManager.ShadowRequest request(long downloadId) {
        ShadowDownloadManager downloads = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        // The ShadowRequest is taken from the Request object the app queued.
        return Shadow.extract(downloads.getRequest(downloadId));
    }

    /** The screen on top: the last back stack entry. */
    String top() {
        FragmentManager screens = activity.getSupportFragmentManager();
        // Needs at least one back stack entry.
        return screens.getBackStackEntryAt(screens.getBackStackEntryCount() - 1).getName();
    }

    Fragment screen(String title) {
        return activity.getSupportFragmentManager().findFragmentByTag(title);
    }

    void tapDrawer(String title) {
        ScreensTest.tapDrawer(activity, title);
    }

    /** An internal link as another app or a notification sends it to the running kiosk. */
    void link(String uri) {
        // Settling lets the screen change the intent causes run before the caller checks.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        Await.settle();
    }

    void onWifi() {
        // Connected wifi, which is not metered, so downloads need no asking.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    /** Taps the item with this id in the contextual action bar. */
    void tapActionItem(int id) throws Exception {
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        // Breadth-first from the decor view; the first match is tapped.
        while (!views.isEmpty()) {
            View view = views.remove(0);
            // Matched by class-name suffix, with getItemData() called by reflection, so the match
            // does not depend on the class's package.
            if (view.getClass().getName().endsWith("ActionMenuItemView")
                    && ((MenuItem) view.getClass().getMethod("getItemData").invoke(view)).getItemId() == id) {
                view.performClick();
                return;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        // No such item in the window: the test fails here.
        throw new AssertionError("no action item " + id);
    }

    Fragment tab(int index) {
        IssuesHostFragment host = (IssuesHostFragment) screen(WhiteLabelActivity.issuesTitle);
        ViewPager pager = (ViewPager) host.getView().findViewById(R.id.viewPager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    /** Issue 101's button with this id, once the grid of the issues screen's first tab shows it. */
    View button(int id) {
        Await.until(() -> shown(id) != null);
        return shown(id);
    }

    /** The button with this id of issue 101's item in the grid, as its row draws it, if shown. */
    View shown(int id) {
        View item = ScreensTest.findItem((ListView) tab(0).getView().findViewById(R.id.store_library_issues), "Demo issue");
        View button = item == null ? null : item.findViewById(id);
        // A button that is present but not VISIBLE counts as not shown.
        return button != null && button.getVisibility() == View.VISIBLE ? button : null;
    }

    /**
     * What the download provider does with a queued request: it fetches the request's URL with the
     * request's headers into the request's destination, then reports the result and broadcasts
     * ACTION_DOWNLOAD_COMPLETE.
     */
    static int deliver(long downloadId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager.ShadowRequest request = request(downloadId);
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        // The request's headers are copied so the server sees the request as the app built it.
        for (Pair<String, String> header : request.getRequestHeaders()) {
            connection.setRequestProperty(header.first, header.second);
        }
        int status = connection.getResponseCode();
        if (status == 200) {
            File destination = new File(request.getDestination().getPath());
            try (InputStream in = connection.getInputStream()) {
                // REPLACE_EXISTING, because the destination may already exist.
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            // Total size and bytes so far are equal, so the download reads as complete.
            request.setTotalSize(destination.length());
            request.setBytesSoFar(destination.length());
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } else {
            // Any other status marks the request failed; the completion broadcast still goes out
            // and the status is returned.
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
        connection.disconnect();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        return status;
    }

    // The device

    /** A device where the developer put issue 101 on sale. */
    public static class PlayDevice extends Device {
        @Override
        void prepare() {
            // 2990000 micros is 2.99 EUR, the "€2.99" the buy button shows.
            play.sell("inapp", "issue_101", 2990000L, "EUR");
        }
    }

    /**
     * ... on which the user bought issue 101 earlier: Play holds the purchase, and the server has the
     * store's record of that sale, so the app's restore at start makes the issue the user's.
     */
    public static class OwnerDevice extends PlayDevice {
        @Override
        void prepare() {
            super.prepare();
            play.own("inapp", "issue_101", "token-101");
            // The same token as own(), so the server's record matches Play's purchase.
            server.store.grantGoogle("issue_101", "token-101", null);
        }
    }

    /**
     * ... where issues 101 and 102 were downloaded in an earlier run, and the server's library says
     * that 101 expired yesterday and 102 expires in a year.
     */
    public static class ExpiryDevice extends PlayDevice {
        @Override
        File data() {
            try {
                // The data is copied to a temporary directory, so the edit below leaves
                // stubs/serviceplus-data as it is.
                Path data = Files.createTempDirectory("kiosk-expiry");
                for (File file : super.data().listFiles()) {
                    Files.copy(file.toPath(), data.resolve(file.getName()));
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // One day is 86,400,000 ms; the expiry dates lie one day back and 365 days ahead,
                // in UTC.
                long day = 24L * 60 * 60 * 1000;
                String library = new String(Files.readAllBytes(data.resolve("library.json")), StandardCharsets.UTF_8);
                // Puts expiry_dates first in the first object; the comma after it needs that
                // object to have at least one member.
                library = library.replaceFirst("\\{", "{\"expiry_dates\": [{\"issue_id\": 101, \"expires_at\": \""
                        + format.format(new Date(System.currentTimeMillis() - day)) + "\"}, {\"issue_id\": 102, \"expires_at\": \""
                        + format.format(new Date(System.currentTimeMillis() + 365 * day)) + "\"}],");
                Files.write(data.resolve("library.json"), library.getBytes(StandardCharsets.UTF_8));
                return data.toFile();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        void prepare() {
            super.prepare();
            // The issues go under my_issues in external Downloads when storage is mounted, else in
            // the files dir; the test looks for them in ServicePlusManager.INSTANCE.issuesDir, so
            // both must be the same place.
            File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    ? getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : getFilesDir();
            try {
                for (String id : new String[] {"101", "102"}) {
                    File issue = new File(root, "my_issues/" + id);
                    issue.mkdirs();
                    // Without REPLACE_EXISTING this throws if issue.xml exists; each test's fresh
                    // sandbox starts without it.
                    Files.copy(new File("src/main/demo/issue.xml").toPath(), new File(issue, "issue.xml").toPath());
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }
}
