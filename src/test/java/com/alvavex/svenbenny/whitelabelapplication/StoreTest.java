package com.alvavex.svenbenny.whitelabelapplication;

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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavex.svenbenny.Await;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.billing.BillingHelper;
import com.alvavex.svenbenny.billing.PurchaseItem;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductPreviewAdapter;
import com.alvavex.svenbenny.whitelabelapplication.alert.CancelAlertActivity;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuePreviewDialog;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesHostFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.MyAccountFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.SubscriptionsFragment;
import com.alvavex.svenbenny.whitelabelapplication.views.BannerViewPager;
import com.alvavex.svenbenny.whitelabelapplication.views.BaseProductItemView;
import com.alvavex.svenbenny.whitelabelapplication.views.FeaturedContentView;
import com.android.vending.billing.InAppBillingService;
import com.serendipity.voguethailand.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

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
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import serviceplusserver.ServicePlusServer;

/**
 * The store and library jobs from the app's start that KioskTest and ScreensTest leave out: new badges,
 * offline start, banners and the featured issue, the subscription purchase, a download's progress and
 * its cancel, the free and the subscribers' issue, the inclusive issue, the favourite star and
 * sharing. The server's catalogue holds issue 101 (sold), 102 (free), 103 (sold) and 104 (granted by
 * a subscription). Each test starts the app in a sandbox of its own (a fresh process).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoreTest.PlayDevice.class)
public class StoreTest {
    ActivityController<WhiteLabelActivity> controller;
    WhiteLabelActivity activity;

    /**
     * Tear down in lifecycle order: pause, stop, then destroy. Both steps are guarded because a
     * test can fail before startApp sets the controller, and Device.server may still be null.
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
    @Config(instrumentedPackages = "store.badges")
    public void theFirstLibraryMarksOneIssueNewTheDrawerCountsItAndTheStarBookmarksAnIssue() {
        // The catalogue loads after the start, so every check on the list below waits for it
        // rather than reading it once.
        startApp();
        // Sold, free and sold; the subscribers' issue is not offered to a user without a subscription.
        Await.until(() -> new HashSet<>(titles()).equals(new HashSet<>(Arrays.asList("Demo issue", "Free issue", "Issue for sale"))));
        // On the first start one issue gets the "new" badge: the first the library lists.
        assertEquals(View.VISIBLE, item("Demo issue").findViewById(R.id.badge_frame).getVisibility());
        // Only the first issue the library lists gets the badge, so the free issue, listed after
        // it, shows none.
        assertEquals(View.GONE, item("Free issue").findViewById(R.id.badge_frame).getVisibility());
        assertEquals("1", drawerCount());

        // Seeing the issue takes its badge and the drawer's count away.
        item("Demo issue").findViewById(R.id.product_thumbnail).performClick();
        // Let the click's work run on the main looper before the badge and the drawer count are
        // read again.
        Await.settle();
        assertEquals(View.GONE, item("Demo issue").findViewById(R.id.badge_frame).getVisibility());
        assertNull(drawerCount());

        // The star on an issue bookmarks the issue, and unbookmarks it.
        String path = ServicePlusManager.INSTANCE.issuesDir + "102";
        CheckBox star = (CheckBox) item("Free issue").findViewById(R.id.favorite_button);
        star.performClick();
        // Bookmarks are looked up by the issue's folder path, here issuesDir with the id appended.
        // Each toggle is awaited, not checked at once.
        Await.until(() -> FavoritesService.getInstance().isIssueBookmarked(path));
        star.performClick();
        Await.until(() -> !FavoritesService.getInstance().isIssueBookmarked(path));
    }

    @Test
    @Config(application = StoreTest.OfflineDevice.class, instrumentedPackages = "store.offline")
    public void offlineTheAppSaysItCannotLoadAndLoadsTheLibraryWhenTheNetworkReturns() throws Exception {
        startApp();
        // Offline, the toast is the only sign the app gives, and the library stays null until a
        // config arrives.
        Await.until(() -> ShadowToast.showedToast(activity.getString(R.string.unable_to_fetch_appconfig)));
        assertNull(ServicePlusManager.INSTANCE.library);

        Device.server = ServicePlusServer.start(18089, new File("stubs/serviceplus-data"));
        // Setting the active network comes first, so the receiver of the broadcast below finds a
        // connected network when it reloads.
        connect(ConnectivityManager.TYPE_MOBILE);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until(() -> titles().contains("Issue for sale"));
    }

    @Test
    @Config(application = StoreTest.StoreDevice.class, instrumentedPackages = "store.header")
    public void bannersTurnByThemselvesAndOpenTheirLinksTheFeaturedIssueShowsAndSharingOffersTheCover() {
        startApp();
        Await.until(() -> IssueManager.getInstance().getFeaturedProduct() != null);
        // Back on the issues screen, its header is built with the library.
        tapDrawer(WhiteLabelActivity.aboutTitle);
        // The round trip through About makes the issues screen build its header again, now that
        // the featured product is known.
        tapDrawer(WhiteLabelActivity.issuesTitle);
        View header = tab(0).getView();
        FeaturedContentView featured = (FeaturedContentView) header.findViewById(R.id.featured_content_view);
        assertEquals(View.VISIBLE, featured.getVisibility());
        assertEquals("Issue for sale", ((TextView) featured.findViewById(R.id.product_title)).getText().toString());

        // The banners sit in the first tab's list, not in the featured header.
        BannerViewPager banners = (BannerViewPager) list(0).findViewById(R.id.bannerView);
        // StoreDevice's library has exactly two banners, so the pager wraps from page 1 back to 0.
        Await.until(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        assertEquals(0, banners.getCurrentItem());
        // banner_display_time is 1000 ms; the first turn after the screen resumes waits five times that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        // 5100 ms is five display times of 1000 ms plus 100 ms of margin. The next idle of 1100 ms
        // is one display time plus margin.
        assertEquals(1, banners.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0, banners.getCurrentItem());

        // The second banner links to a web page: a browser is offered. (The pages as the pager builds them.)
        ((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The data's "{base}live" becomes the server's base URL followed by "live".
        assertEquals(Uri.parse("http://127.0.0.1:18089/live"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        // The first links to issue 103: its preview opens.
        ((View) banners.getAdapter().instantiateItem(banners, 0)).performClick();
        Await.settle();
        ViewPager pages = preview();
        // A banner link previews only the linked issue, not the whole list.
        assertEquals(1, pages.getAdapter().getCount());
        ProductInfo shown = ((ProductPreviewAdapter) pages.getAdapter()).getProduct(0);
        assertEquals(103, shown.issueId);

        // Sharing offers the issue's title and description with its cover, once the preview showed it.
        View share = ScreensTest.pageOf(ScreensTest.withText(pages, "Issue for sale")).findViewById(R.id.sharing_button);
        assertEquals(View.VISIBLE, share.getVisibility());
        // The wait accepts either the cover file in the external cache, named "<title>_cover.jpg",
        // or the image loader's memory copy of the cover URL.
        Await.until(() -> new File(activity.getExternalCacheDir(), "Issue for sale_cover.jpg").isFile()
                || com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(shown.imageUrl,
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache()).size() > 0);
        share.performClick();
        Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, offer.getAction());
        Intent send = offer.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // EXTRA_TEXT is the title, a blank line, then the description.
        assertEquals("Issue for sale\n\nSold on its own in the store.", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri cover = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(cover);
        // The shared stream is a file path with content, not an empty placeholder.
        assertTrue(new File(cover.getPath()).length() > 0);
    }

    @Test
    @Config(instrumentedPackages = "store.subscribe")
    public void theSubscriptionsLinkOpensThePopupWhereBuyingEndsUnpaidAndASubscriptionLinkPreviewsIt() throws Exception {
        startApp();
        // The subscription is product 9 of type 1. Its price comes from the Play lookup after the
        // catalogue, and the purchase button shows that price.
        Await.until(() -> IssueManager.getInstance().products.findByIdAndType(9, 1) != null
                && IssueManager.getInstance().products.findByIdAndType(9, 1).price != null);
        link("internal://subscriptions/open");
        SubscriptionsFragment popup = (SubscriptionsFragment) screen("SubscriptionsPopup");
        ListView list = (ListView) popup.getView().findViewById(R.id.subscriptions_list);
        View row = list.getAdapter().getView(0, null, list);
        // PlayDevice sells sub_monthly at 4990000 micro-units of EUR, which is €4.99.
        assertEquals("€4.99", ((TextView) row.findViewById(R.id.purchase_button)).getText().toString());

        // The listener is unregistered in finally, so a failed wait does not leave it on the
        // default bus for the rest of the process.
        Purchases listener = new Purchases();
        EventBus.getDefault().register(listener);
        try {
            row.findViewById(R.id.purchase_button).performClick();
            // The click starts the Play purchase through an intent sender. The shadow records it,
            // and send() starts the store's buy screen.
            ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
            assertNotNull(buy);
            buy.send();
            Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The buy screen is built from the started intent, and its result is handed back to
            // the app the way the billing flow receives it.
            Activity store = Robolectric.buildActivity(InAppBillingService.BuyActivity.class, screen).setup().get();
            shadowOf(activity).callOnActivityResult(buy.requestCode, shadowOf(store).getResultCode(),
                    shadowOf(store).getResultIntent());
            Await.until(() -> !listener.results.isEmpty());
            Await.settle();
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        // Buying ends unpaid: no posted result has the value 1, the item is not recorded as
        // purchased, and the library has no active subscription.
        for (ProductPurchasedEvent result : listener.results) {
            assertTrue(result.mResult != 1);
        }
        assertFalse(BillingHelper.isPurchased(new PurchaseItem("sub_monthly", 1)));
        assertTrue(ServicePlusManager.INSTANCE.library.getActiveSubscriptionProducts().isEmpty());

        // A link naming a subscription id opens the preview of that product, with type 1.
        link("internal://subscriptions/9");
        ViewPager pages = preview();
        assertEquals(1, pages.getAdapter().getCount());
        ProductInfo shown = ((ProductPreviewAdapter) pages.getAdapter()).getProduct(0);
        assertEquals(9, shown.issueId);
        assertEquals(1, shown.productType);
    }

    @Test
    @Config(instrumentedPackages = "store.free")
    public void theFreeIssueDownloadsWithoutBuyingShowingProgressAndAQueuedDownloadCanBeCancelled() throws Exception {
        startApp();
        connect(ConnectivityManager.TYPE_WIFI);
        button("Free issue", R.id.download_button).performClick();
        // The first download's id is kept because downloading again gets a new id, and the
        // cancelled request is looked up by the old one.
        long first = product(102).downloadId;
        assertEquals(2, product(102).downloadState);

        // The download provider has fetched half of it: the item shows that.
        ShadowDownloadManager.ShadowRequest request = KioskTest.request(first);
        request.setTotalSize(1000);
        request.setBytesSoFar(500);
        request.setStatus(DownloadManager.STATUS_RUNNING);
        Await.untilTicking(() -> product(102).getProgress().first == 500L);
        ProgressBar bar = (ProgressBar) item("Free issue").findViewById(R.id.download_progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's maximum is the total size and its progress is the bytes so far.
        assertEquals(1000, bar.getMax());
        assertEquals(500, bar.getProgress());

        // Cancel asks first, then drops the download.
        button("Free issue", R.id.download_cancel_button).performClick();
        // Cancel does not drop the download itself; it starts CancelAlertActivity, which the test
        // builds from that intent so its dialog shows.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CancelAlertActivity.class.getName(), ask.getComponent().getClassName());
        CancelAlertActivity alert = Robolectric.buildActivity(CancelAlertActivity.class, ask).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the confirmation's work and the alert's finish before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.isFinishing());
        assertEquals(1, product(102).downloadState);
        assertNull(((ShadowDownloadManager) Shadow.extract(activity.getSystemService(Context.DOWNLOAD_SERVICE))).getRequest(first));

        // A moment later (a progress check still under way ends first) it is downloaded again, to the end: the
        // server gives the free issue without a purchase.
        Await.settle();
        // Settling first lets a progress check still under way end before the second download
        // starts.
        button("Free issue", R.id.download_button).performClick();
        // 200 is the server's answer for the free issue's file without a purchase.
        assertEquals(200, KioskTest.deliver(product(102).downloadId));
        Await.until(() -> product(102).downloadState == 3);
        // The returned view is unused: button() fails unless the read button shows, so the call is
        // the check.
        button("Free issue", R.id.read_button);
    }

    @Test
    @Config(instrumentedPackages = "store.subscriber")
    public void aSubscriberSignedInDownloadsTheIssueTheSubscriptionGrants() throws Exception {
        startApp();
        Await.until(() -> titles().contains("Issue for sale"));
        assertFalse(titles().contains("Subscribers' issue"));

        // The user signs in on My Account as a subscriber.
        Await.until(() -> drawerRow(WhiteLabelActivity.myAccountTitle));
        // The My Account row appears only once it is in the drawer, so the tap waits for it.
        tapDrawer(WhiteLabelActivity.myAccountTitle);
        WebView web = ((MyAccountFragment) screen(WhiteLabelActivity.myAccountTitle)).webView;
        // True means the app took over the web page's login link; the token is the link's last
        // segment.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alvavex://myaccountview/login/st-subscriber-0001"));
        Await.settle();
        tapDrawer(WhiteLabelActivity.issuesTitle);

        connect(ConnectivityManager.TYPE_WIFI);
        // The library of the signed-in subscriber grants the issue.
        Await.until(() -> titles().contains("Subscribers' issue"));
        button("Subscribers' issue", R.id.download_button).performClick();
        assertEquals(200, KioskTest.deliver(product(104).downloadId));
        Await.until(() -> product(104).downloadState == 3);
        // issue.xml inside the issue's folder shows the download was unpacked, not just fetched.
        assertTrue(new File(ServicePlusManager.INSTANCE.issuesDir + "104", "issue.xml").isFile());
    }

    @Test
    @Config(application = StoreTest.InclusiveDevice.class, instrumentedPackages = "store.inclusive")
    public void theInclusiveIssueIsOfferedOnceAndYesDownloadsIt() {
        startApp();
        // Robolectric may deliver the start's config before the activity is up (a device launches the activity
        // first), so the app loads it again, as it does when the network returns; the offer is still made once.
        ServicePlusManager.INSTANCE.fetchAppConfig();
        // However many times the config arrives, a single dialog is expected.
        Await.until(() -> inclusiveDialog() != null);
        // Issue 102 has to be in the catalogue before Yes, so the download has a product to start.
        Await.until(() -> IssueManager.getInstance().products.findByIdAndType(102, 0) != null);
        connect(ConnectivityManager.TYPE_WIFI);
        ((AlertDialog) inclusiveDialog().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.settle();
        assertEquals(2, product(102).downloadState);

        // The next config the app loads does not ask again.
        ShadowAlertDialog.reset();
        // With the dialogs reset, any dialog seen from here on comes from this second load.
        ServicePlusManager.INSTANCE.fetchAppConfig();
        Await.settle();
        assertNull(inclusiveDialog());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // The devices

    /** A device where the developer put issues 101 and 103 and the subscription on sale. */
    public static class PlayDevice extends Device {
        @Override
        void prepare() {
            // Prices are in micro-units: 2990000 is 2.99 EUR. "inapp" items are sold once, and
            // "subs" items are subscriptions.
            play.sell("inapp", "issue_101", 2990000L, "EUR");
            play.sell("inapp", "issue_103", 1990000L, "EUR");
            play.sell("subs", "sub_monthly", 4990000L, "EUR");
        }
    }

    /** ... that is offline at the start, and the server is out of reach. */
    public static class OfflineDevice extends PlayDevice {
        @Override
        void prepare() {
            super.prepare();
            // With the server stopped and no active network, the app's first config load cannot
            // succeed.
            server.stop();
            shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }

    /** ... whose library has two banners and features issue 103, and whose config turns sharing on. */
    public static class StoreDevice extends PlayDevice {
        @Override
        File data() {
            // Each replaced text must be present in the stub (edited asserts it), so a stub that
            // changes makes these devices fail loudly instead of silently.
            return edited(super.data(),
                    "library.json", "\"banners\": []", "\"banners\": [{\"image\": \"{base}img/issue/103?banner=1\", \"link\": \"internal://issue/103\"},"
                            + " {\"image\": \"{base}img/issue/101?banner=1\", \"link\": \"{base}live\"}], \"featured_content\": {\"id\": 103, \"content_type\": \"issue\"}",
                    "library.json", "\"banner_display_time\": 5000", "\"banner_display_time\": 1000",
                    "config.json", "\"sharing\": {\"enabled\": false", "\"sharing\": {\"enabled\": true");
        }
    }

    /** ... whose config names the free issue as the app's inclusive issue. */
    public static class InclusiveDevice extends PlayDevice {
        @Override
        File data() {
            // Inclusive issue id 0 becomes 102, the free issue.
            return edited(super.data(), "config.json", "\"inclusive_issue_id\": 0", "\"inclusive_issue_id\": 102");
        }
    }

    /** A copy of the data folder with these replacements (file, text, replacement, ...). */
    static File edited(File data, String... edits) {
        try {
            // Edits go to a temporary copy, so the shared stubs folder is never changed.
            Path copy = Files.createTempDirectory("store-data");
            for (File file : data.listFiles()) {
                Files.copy(file.toPath(), copy.resolve(file.getName()));
            }
            String issues = new String(Files.readAllBytes(copy.resolve("issues.json")), StandardCharsets.UTF_8);
            // issues.json points at the demo issue relatively from the stubs folder. The copy
            // lives elsewhere, so that path is made absolute.
            Files.write(copy.resolve("issues.json"), issues.replace("../../src/main/demo", new File("src/main/demo").getAbsolutePath())
                    .getBytes(StandardCharsets.UTF_8));
            // Edits come in triples of file, text and replacement; a count that is not a multiple
            // of three runs past the array.
            for (int i = 0; i < edits.length; i += 3) {
                Path file = copy.resolve(edits[i]);
                String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
                assertTrue(edits[i + 1], text.contains(edits[i + 1]));
                // String.replace changes every occurrence of the text, not only the first.
                Files.write(file, text.replace(edits[i + 1], edits[i + 2]).getBytes(StandardCharsets.UTF_8));
            }
            return copy.toFile();
        } catch (IOException e) {
            // Rethrown as an AssertionError so callers need no throws clause and the test fails.
            throw new AssertionError(e);
        }
    }

    // The app as the user sees it

    void startApp() {
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        activity = controller.get();
        Await.until(() -> screen(WhiteLabelActivity.issuesTitle) != null);
    }

    Fragment screen(String title) {
        return activity.getSupportFragmentManager().findFragmentByTag(title);
    }

    /**
     * instanceof is false for a null entry, and isAdded skips a dialog fragment already removed.
     */
    InclusiveDownloadDialog inclusiveDialog() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof InclusiveDownloadDialog && fragment.isAdded()) {
                return (InclusiveDownloadDialog) fragment;
            }
        }
        return null;
    }

    /**
     * Issues have product type 0 here; the subscription has type 1. The wait covers a catalogue
     * not loaded yet.
     */
    static ProductInfo product(long issueId) {
        Await.until(() -> IssueManager.getInstance().products.findByIdAndType(issueId, 0) != null);
        return IssueManager.getInstance().products.findByIdAndType(issueId, 0);
    }

    void link(String uri) {
        // newIntent hands the link to the running activity, as a tapped link would.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        Await.settle();
    }

    void connect(int type) {
        // The arguments are detailed state, type, subtype 0, available, and state.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }


    void tapDrawer(String title) {
        ScreensTest.tapDrawer(activity, title);
    }

    /**
     * Drawer rows that are Pairs carry the title as their second value; other rows are skipped.
     */
    boolean drawerRow(String title) {
        ListView drawer = activity.drawerList;
        for (int position = 0; position < drawer.getCount(); position++) {
            Object row = drawer.getItemAtPosition(position);
            if (row instanceof Pair && title.equals(((Pair<?, ?>) row).second)) {
                return true;
            }
        }
        return false;
    }

    /** The drawer is pulled open; the count on its Issues row, or null when none shows. */
    String drawerCount() {
        // Opening and settling lets the drawer's rows be laid out before the row is found by its
        // tag. The drawer is closed again so the next step starts from the screen.
        activity.drawerLayout.openDrawer(activity.drawerList);
        Await.settle();
        TextView count = (TextView) activity.drawerLayout.findViewWithTag(WhiteLabelActivity.issuesTitle)
                .findViewById(R.id.nav_drawer_new_items);
        String shown = count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
        activity.drawerLayout.closeDrawer(activity.drawerList);
        Await.settle();
        return shown;
    }

    Fragment tab(int index) {
        IssuesHostFragment host = (IssuesHostFragment) screen(WhiteLabelActivity.issuesTitle);
        ViewPager pager = (ViewPager) host.getView().findViewById(R.id.viewPager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    ListView list(int index) {
        return (ListView) tab(index).getView().findViewById(R.id.store_library_issues);
    }

    /** The preview dialog the issues screen shows, by its pager. */
    ViewPager preview() {
        // The preview is a child fragment of the issues host, tagged "preview".
        IssuesHostFragment host = (IssuesHostFragment) screen(WhiteLabelActivity.issuesTitle);
        Await.until(() -> host.getChildFragmentManager().findFragmentByTag("preview") != null);
        IssuePreviewDialog dialog = (IssuePreviewDialog) host.getChildFragmentManager().findFragmentByTag("preview");
        return (ViewPager) dialog.getView().findViewById(R.id.issue_preview_item_pager);
    }

    List<String> titles() {
        return ScreensTest.titles(list(0));
    }

    View item(String title) {
        return ScreensTest.item(list(0), title);
    }

    /**
     * The button with this id of the item with this title in the first tab, once it shows and the grid
     * holds the catalogue's current product (each library load replaces the products).
     */
    View button(String title, int id) {
        // The comparison is identity, not equals: the item must hold the very object now in the
        // catalogue, and the button must show.
        Await.until(() -> {
            if (!titles().contains(title)) {
                return false;
            }
            ProductInfo shown = ((BaseProductItemView) item(title)).getProduct();
            return shown == IssueManager.getInstance().products.findByIdAndType(shown.issueId, shown.productType)
                    && item(title).findViewById(id).getVisibility() == View.VISIBLE;
        });
        return item(title).findViewById(id);
    }

    /** Hears the purchase results the app posts. */
    public static class Purchases {
        final List<ProductPurchasedEvent> results = new ArrayList<>();

        /**
         * greenrobot EventBus calls public methods named onEvent for the events they take.
         */
        public void onEvent(ProductPurchasedEvent event) {
            results.add(event);
        }
    }
}
