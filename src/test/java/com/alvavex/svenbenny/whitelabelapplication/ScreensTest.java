/*
 * Drives the kiosk app's screens in Robolectric the way a user would, then checks what each screen
 * shows and what the app's singletons and fake server record. Each test gets a freshly set-up
 * WhiteLabelActivity from startApp, which waits until the Issues screen and product 101 exist
 * before the test body runs. Tests move through the app with tapDrawer, tapActionItem, tapFavorite
 * and new intents, calling Await.settle or Await.until after each step. They read results back
 * through fragments looked up by their title tags, recursive view-tree walks (collect, withText,
 * titles) and shared managers. PlayDevice supplies the store products and a rewritten copy of the
 * served data.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alvavex.svenbenny.Await;
import com.alvavex.svenbenny.applib.analytics.EventTracker;
import com.alvavex.svenbenny.applib.gcm.GcmRegistrar;
import com.alvavex.svenbenny.applib.fragments.IssueFragment;
import com.alvavex.svenbenny.applib.fragments.LicensesDialogFragment;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductPreviewAdapter;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuePreviewDialog;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesHostFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.LiveFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.MyAccountFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.SubscriptionsFragment;
import com.alvavex.svenbenny.whitelabelapplication.views.ProductPreviewItemView;
import com.android.internal.view.menu.MenuView;
import com.appboy.Appboy;
import com.flurry.android.FlurryAgent;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.serendipity.voguethailand.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The kiosk's screens, from the app's start, reached as a user reaches them: drawer rows, tabs and taps. Each test
 * starts the activity anew; the app's managers (IssueManager, ServicePlusManager, billing) live on in the process
 * from the first start, as they do while an app stays in memory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTest.PlayDevice.class)
public class ScreensTest {
    /**
     * The text the subscription row's purchase button must show. The subscription is put on sale
     * at 4990000 in EUR, and store prices are in millionths, so it reads as 4.99.
     */
    static final String PRICE = "\u20ac4.99";

    /**
     * Owns the activity's lifecycle. startApp sets it up, closeApp tears it down, and the link
     * tests hand it new intents.
     */
    ActivityController<WhiteLabelActivity> controller;
    /**
     * The instance inside controller. Every helper reaches fragments, menus and views through it.
     */
    WhiteLabelActivity activity;

    /**
     * The device where the subscription and the issue for sale are on sale, served by a brand whose config names the
     * four trackers and lets the live page open in a browser.
     */
    public static class PlayDevice extends Device {
        /**
         * Puts exactly two products on sale: the monthly subscription as a "subs" item and
         * issue_103 as an "inapp" item. In millionths these are 4.99 and 2.99. The single
         * subscription is why the popup test expects one row.
         */
        @Override
        void prepare() {
            play.sell("subs", "sub_monthly", 4990000, "EUR");
            play.sell("inapp", "issue_103", 2990000, "EUR");
        }

        /**
         * Hands the app a private temporary copy of the base device's data, with config.json and
         * issues.json rewritten, so the base files are never changed. Any IOException becomes an
         * AssertionError, which fails the test run at setup instead of starting the app on
         * half-written data.
         */
        @Override
        File data() {
            try {
                File from = super.data();
                // A new directory on every call, so two calls never share or overwrite each
                // other's copy.
                File to = Files.createTempDirectory("serviceplus-data").toFile();
                ObjectMapper json = new ObjectMapper();
                // All files are copied before the two JSON files are written. Files.copy without
                // REPLACE_EXISTING throws if the target exists, so writing first would break this
                // loop. listFiles returns null when from is not a directory, and the loop then
                // throws.
                for (File file : from.listFiles()) {
                    Files.copy(file.toPath(), new File(to, file.getName()).toPath());
                }
                // The casts require the config root and its live_window entry to be JSON objects;
                // a missing live_window gives null here. Turning on show_external_browser_button
                // is what makes the Live screen's browser item visible in
                // liveBrowserButtonHandsThePageToABrowser.
                ObjectNode config = (ObjectNode) json.readTree(new File(from, "config.json"));
                ((ObjectNode) config.get("live_window")).put("show_external_browser_button", true);
                // putObject replaces any integrations block already in the config, so the app sees
                // exactly these four trackers. screensSendAnalyticsEventsToTheConfiguredTrackers
                // then waits for hits in the lists they record.
                ObjectNode trackers = config.putObject("integrations");
                trackers.putObject("localytics").put("key", "localytics-key");
                trackers.putObject("omniture").put("key", "omniture-suite").put("tracking_server", "127.0.0.1");
                trackers.putObject("flurry").put("key", "flurry-key");
                trackers.putObject("google").put("key", "UA-1-1");
                json.writeValue(new File(to, "config.json"), config);
                // Files.copy copies a directory as an empty directory, so each issue's content
                // stays only under from. Every content_dir is therefore rewritten as an absolute
                // path back into the original tree.
                ArrayNode issues = (ArrayNode) json.readTree(new File(from, "issues.json"));
                for (JsonNode issue : issues) {
                    ((ObjectNode) issue).put("content_dir", new File(from, issue.path("content_dir").asText()).getAbsolutePath());
                }
                json.writeValue(new File(to, "issues.json"), issues);
                return to;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void startApp() {
        // setup() takes the activity through create, start, resume and becoming visible before the
        // waits below.
        controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        activity = controller.get();
        // The demo issue unpacks, and the brand's start screen (the issues) comes up.
        Await.until(() -> screen(WhiteLabelActivity.issuesTitle) != null);
        Await.until(() -> IssueManager.getInstance().products.findByIdAndType(101, 0) != null);
    }

    @After
    public void closeApp() {
        // Destroying the activity here lets the next test's setup build a fresh one without the
        // old one still resumed.
        controller.pause().stop().destroy();
        // The managers outlive the app in this process: the next start is signed out again, as on a fresh device.
        ServicePlusManager.INSTANCE.setSessionToken(null);
    }

    @Test
    public void issuesScreenShowsTheServersProductsInThreeTabsAndSearchFiltersThem() {
        // Screens are fragments tagged with their drawer title, so the Issues host is found by
        // issuesTitle.
        IssuesHostFragment host = (IssuesHostFragment) screen(WhiteLabelActivity.issuesTitle);
        ViewPager pager = (ViewPager) host.getView().findViewById(R.id.viewPager);
        // The tab strip keeps its tab views inside its first child. texts() lower-cases them, so
        // the check does not depend on how the labels are capitalised.
        ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) host.getView().findViewById(R.id.pagerStrip)).getChildAt(0);
        assertEquals(Arrays.asList("all issues", "my issues", "downloaded"), texts(tabs));

        // All issues: the server's issues; the subscription is not shown in the grid.
        Await.until(() -> titles(tab(host, 0)).contains("Demo issue"));
        // Kept so that collapsing the search later can be checked against the unfiltered list.
        List<String> all = titles(tab(host, 0));
        assertFalse(all.contains("All issues, one month"));
        // The demo issue is neither bought nor downloaded yet.
        tabs.getChildAt(1).performClick();
        // The click only asks the pager to move; settling lets it reach the new page before
        // getCurrentItem is read.
        Await.settle();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(titles(tab(host, 1)).contains("Demo issue"));
        tabs.getChildAt(2).performClick();
        Await.settle();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(titles(tab(host, 2)).contains("Demo issue"));
        tabs.getChildAt(0).performClick();
        Await.settle();

        // The search item in the action bar.
        MenuItem search = tapActionItem(R.id.search);
        assertTrue(search.isActionViewExpanded());
        SearchView searchView = (SearchView) search.getActionView();
        searchView.setQuery("no such words", false);
        Await.until(() -> titles(tab(host, 0)).isEmpty());
        assertEquals(activity.getString(R.string.issues_search_empty), emptyText(host, 1));
        // Title and description are searched, in any case.
        searchView.setQuery("HAND-MADE", false);
        // The upper-case query still finds the demo issue, and the exact single-element list shows
        // no other product matched.
        Await.until(() -> titles(tab(host, 0)).equals(Collections.singletonList("Demo issue")));
        searchView.setQuery("no such words", true);
        Await.until(() -> titles(tab(host, 0)).isEmpty());
        search.collapseActionView();
        // Collapsing the action view clears the filter, so the grid must equal the snapshot taken
        // before searching.
        Await.until(() -> titles(tab(host, 0)).equals(all));
        assertEquals(activity.getString(R.string.issues_search_default), emptyText(host, 1));
    }

    @Test
    public void tappingTheCoverOfAnIssueNotDownloadedOpensThePreviewPagerOnIt() {
        ViewPager pages = openPreviewOfDemoIssue();
        ProductPreviewAdapter products = (ProductPreviewAdapter) pages.getAdapter();
        // The All issues tab previews every product: the issues and the subscription.
        List<String> previewed = new ArrayList<>();
        // Reads each preview page's product straight from the adapter, including pages the pager
        // has not built yet.
        for (int i = 0; i < products.getCount(); i++) {
            previewed.add(products.getProduct(i).title);
        }
        assertTrue(previewed.containsAll(titles(tab((IssuesHostFragment) screen(WhiteLabelActivity.issuesTitle), 0))));
        assertTrue(previewed.contains("All issues, one month"));
        // The pager opens on the tapped issue, not on the first product.
        assertEquals("Demo issue", products.getProduct(pages.getCurrentItem()).title);
        assertNotNull(withText(pages, "Demo issue"));
    }

    @Test
    public void subscribeInThePreviewOpensThePopupWithTheSubscriptionsAndTheirPrices() {
        ViewPager pages = openPreviewOfDemoIssue();
        ProductPreviewAdapter products = (ProductPreviewAdapter) pages.getAdapter();
        // Scans for the first product of type 1, the subscription. It assumes one is present among
        // the previewed products.
        int subscription = 0;
        while (products.getProduct(subscription).productType != 1) {
            subscription++;
        }
        pages.setCurrentItem(subscription);
        Await.settle();
        // pageOf climbs from the title text to its own preview page. findViewById on the pager
        // would return the first subscribe button among all attached pages, which may belong to a
        // neighbouring page.
        View page = pageOf(withText(pages, "All issues, one month"));
        View subscribe = page.findViewById(R.id.subscribe_button);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        subscribe.performClick();
        Await.settle();

        // The popup is a fragment added under the tag "SubscriptionsPopup".
        SubscriptionsFragment popup = (SubscriptionsFragment) screen("SubscriptionsPopup");
        ListView list = (ListView) popup.getView().findViewById(R.id.subscriptions_list);
        // One row, since prepare puts a single subscription on sale.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("All issues, one month", text(row, R.id.product_title));
        assertEquals("Every issue while the subscription runs.", text(row, R.id.product_description));
        // The button's label is the store price, formatted as PRICE.
        assertEquals(PRICE, text(row, R.id.purchase_button));
    }

    @Test
    public void favoritesListsTheBookmarksOfTheServiceAndDeletesOne() {
        // Bookmarks are kept by the service, so nothing can be stored until the activity holds its
        // messenger.
        Await.until(() -> activity.serviceMessenger != null);
        // The reader bookmarks two pages of the demo issue.
        activity.onPageOpened(activity.getDemoIssuePath(), "cover", "Cover", 0, 2, false);
        activity.onPageOpened(activity.getDemoIssuePath(), "story", "Story", 1, 2, false);
        Await.settle();

        tapDrawer(WhiteLabelActivity.favoritesTitle);
        GridView grid = (GridView) screen(WhiteLabelActivity.favoritesTitle).getView().findViewById(R.id.favoritesGridView);
        // The grid fills asynchronously from the service, so its count is polled.
        Await.until(() -> grid.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Cover", "Story"), bookmarks(grid));

        // Long press selects a bookmark; the action mode's Delete removes it.
        grid.setItemChecked(1, true);
        tapActionItem(R.id.delete);
        Await.until(() -> grid.getAdapter().getCount() == 1);
        assertEquals(Collections.singletonList("Cover"), bookmarks(grid));

        // Away and back: the list still follows the service.
        tapDrawer(WhiteLabelActivity.aboutTitle);
        tapDrawer(WhiteLabelActivity.favoritesTitle);
        GridView again = favorites();
        Await.until(() -> again.getAdapter().getCount() == 1);
        again.setItemChecked(0, true);
        tapActionItem(R.id.delete);
        Await.until(() -> again.getAdapter().getCount() == 0);
    }

    @Test
    public void tappingAFavoriteOfAnotherIssueOpensThatIssueAtItsPage() throws Exception {
        Await.until(() -> activity.serviceMessenger != null);
        // A copy of the demo under another path counts as a different issue from the one open in
        // Now Reading.
        File other = new File(activity.getFilesDir(), "other");
        FileUtils.copyDirectory(new File(activity.getDemoIssuePath()), other);
        activity.onPageOpened(other.getAbsolutePath(), "story", "Story", 1, 2, true);
        tapFavorite("Story");
        // The reader switches to the copied issue. The pager may be rebuilt, so readerPager() is
        // polled until it exists and sits on page 1.
        Await.until(() -> other.getAbsolutePath().equals(reader().issue.path));
        assertEquals(WhiteLabelActivity.nowReadingTitle, top());
        Await.until(() -> readerPager() != null && readerPager().getCurrentItem() == 1);
    }

    @Test
    public void tappingAFavoriteOfTheOpenIssueJumpsToItsPageInNowReading() {
        Await.until(() -> activity.serviceMessenger != null);
        // The bookmark points into the issue already open, at page 2 of 2.
        activity.onPageOpened(reader().issue.path, "media", "Media", 2, 2, true);
        tapFavorite("Media");
        // The Favorites screen is removed, and the reader pages to the bookmark instead of loading
        // the issue again.
        assertNull(screen(WhiteLabelActivity.favoritesTitle));
        assertEquals(WhiteLabelActivity.nowReadingTitle, top());
        Await.until(() -> readerPager().getCurrentItem() == 2);
    }

    @Test
    public void tappingAFavoriteOfAnIssueNotOnTheDeviceOffersItsDownloadOrItsPurchase() {
        Await.until(() -> activity.serviceMessenger != null);
        IssueManager issues = IssueManager.getInstance();
        // Both issues must be known before their download states and the sale price can be
        // checked. The second wait pins down the exact states the taps below start from.
        Await.until(() -> issues.products.findByIdAndType(102, 0) != null
                && issues.products.findByIdAndType(103, 0) != null);
        Await.until(() -> issues.products.findByIdAndType(102, 0).downloadState == 1
                && issues.products.findByIdAndType(103, 0).downloadState == 0
                && issues.products.findByIdAndType(103, 0).price != null);
        // Issue bookmarks (the star) of a free issue and of one for sale, neither on the device.
        activity.onPageOpened(issues.products.findByIdAndType(102, 0).directoryPath, null, "Free issue", 0, 1, false);
        activity.onPageOpened(issues.products.findByIdAndType(103, 0).directoryPath, null, "Issue for sale", 0, 1, false);

        // For the free issue the Issues screen comes to the front with a download prompt. Its
        // positive button starts the download, which moves product 102 to state 2.
        tapFavorite("Free issue");
        assertTrue(screen(WhiteLabelActivity.issuesTitle).isResumed());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.favorites_download_message), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> issues.products.findByIdAndType(102, 0).downloadState == 2);

        // The one for sale goes to the store's buy screen.
        tapFavorite("Issue for sale");
        // An issue for sale goes to the store's purchase flow, which the shadow records as an
        // IntentSender request.
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void myAccountLoadsTheAccountPageOfTheConfigAndItsLoginLinkSignsInAndShowsTheIssues() throws Exception {
        // The config turns the subscription API on, which adds the row.
        Await.until(() -> hasDrawerRow(WhiteLabelActivity.myAccountTitle));
        tapDrawer(WhiteLabelActivity.myAccountTitle);
        WebView web = ((MyAccountFragment) screen(WhiteLabelActivity.myAccountTitle)).webView;
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // Query parameters are compared one by one. session_token is empty because closeApp
        // cleared the token after any earlier sign-in.
        assertEquals(Device.server.baseUrl() + "account", page.buildUpon().clearQuery().build().toString());
        assertEquals("", page.getQueryParameter("session_token"));
        assertEquals("1", page.getQueryParameter("initial_launch"));
        // The web view uses the same user agent the manager sends to the server.
        assertEquals(ServicePlusManager.INSTANCE.userAgent, web.getSettings().getUserAgentString());

        // The user signs in on the page; the server's answer sends the web view to the login link.
        String answer = post(Device.server.baseUrl() + "account/login", "login=demo&password=demo");
        // The link runs up to the next double quote. Its last path segment is the session token.
        Matcher link = Pattern.compile("alvavex://myaccountview/login/[^\"]+").matcher(answer);
        assertTrue(answer, link.find());
        // A true return means the app handled the link itself. It stores the token, reloads the
        // account page with it, and then leaves My Account for the Issues screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group()));
        String token = link.group().substring(link.group().lastIndexOf('/') + 1);
        assertEquals(token, ServicePlusManager.INSTANCE.sessionToken);
        assertEquals(token, Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("session_token"));
        Await.settle();
        assertNull(screen(WhiteLabelActivity.myAccountTitle));
        assertTrue(screen(WhiteLabelActivity.issuesTitle).isResumed());
    }

    @Test
    public void myAccountMenuGoesBackForwardAndReloads() {
        Await.until(() -> hasDrawerRow(WhiteLabelActivity.myAccountTitle));
        tapDrawer(WhiteLabelActivity.myAccountTitle);
        WebView web = ((MyAccountFragment) screen(WhiteLabelActivity.myAccountTitle)).webView;
        // The user follows a link on the account page; the page loads.
        String next = Device.server.baseUrl() + "account?page=2";
        String account = shadowOf(web).getLastLoadedUrl();
        web.loadUrl(next);
        // The shadow web view keeps no history of its own loads: the two pages the engine would list.
        shadowOf(web).pushEntryToHistory(account);
        shadowOf(web).pushEntryToHistory(next);
        shadowOf(web).getWebViewClient().onPageStarted(web, next, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, next);

        // The fragment keeps its own menu reference. performIdentifierAction returns false when
        // the item is disabled or not handled.
        Menu menu = ((MyAccountFragment) screen(WhiteLabelActivity.myAccountTitle)).menu;
        // Nothing to go forward to yet.
        assertFalse(menu.performIdentifierAction(R.id.forward, 0));
        assertTrue(menu.performIdentifierAction(R.id.back, 0));
        // Each shadow counter confirms the menu action reached the web view exactly once.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The page-started and page-finished callbacks around each action stand for the load that
        // going back or forward would start.
        shadowOf(web).getWebViewClient().onPageStarted(web, next, null);
        assertTrue(menu.performIdentifierAction(R.id.forward, 0));
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        shadowOf(web).getWebViewClient().onPageFinished(web, next);
        assertTrue(menu.performIdentifierAction(R.id.reload, 0));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void myAccountLoginReloadsTheLibrary() throws Exception {
        Await.until(() -> hasDrawerRow(WhiteLabelActivity.myAccountTitle));
        tapDrawer(WhiteLabelActivity.myAccountTitle);
        WebView web = ((MyAccountFragment) screen(WhiteLabelActivity.myAccountTitle)).webView;
        // The library must first be loaded. The later wait compares by reference, so any newly
        // fetched library object satisfies it.
        Await.until(() -> ServicePlusManager.INSTANCE.library != null);
        Object before = ServicePlusManager.INSTANCE.library;
        String answer = post(Device.server.baseUrl() + "account/login", "login=demo&password=demo");
        Matcher link = Pattern.compile("alvavex://myaccountview/login/[^\"]+").matcher(answer);
        assertTrue(answer, link.find());
        // The return value is not checked here; only the reload that the sign-in triggers matters.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group());
        // The library comes anew from the server, for the signed-in user.
        Await.until(() -> ServicePlusManager.INSTANCE.library != before);
    }

    @Test
    public void liveLoadsTheLivePageOfTheConfig() {
        tapDrawer(WhiteLabelActivity.liveTitle);
        WebView web = ((LiveFragment) screen(WhiteLabelActivity.liveTitle)).webView;
        // The page loads after the screen is shown, so the URL is polled rather than read at once.
        Await.until(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(Device.server.baseUrl() + "live", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void liveBrowserButtonHandsThePageToABrowser() {
        tapDrawer(WhiteLabelActivity.liveTitle);
        // The config lets the page go to a browser: the item shows (in the overflow, where the bar is full).
        Menu menu = ((LiveFragment) screen(WhiteLabelActivity.liveTitle)).menu;
        assertTrue(menu.findItem(R.id.externalBrowser).isVisible());
        // The item hands the live URL to another app through an ACTION_VIEW intent, which the
        // shadow captures without starting anything.
        menu.performIdentifierAction(R.id.externalBrowser, 0);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Device.server.baseUrl() + "live", browser.getDataString());
    }

    @Test
    public void helpShowsTheDemoIssue() {
        tapDrawer(WhiteLabelActivity.helpTitle);
        View help = screen(WhiteLabelActivity.helpTitle).getView();
        List<View> pagers = new ArrayList<>();
        // The help screen embeds the demo issue, and its first IssueViewPager holds one page per
        // vertical.
        collect(help, IssueViewPager.class, pagers);
        // The demo's three verticals: cover, story, media.
        assertEquals(3, ((IssueViewPager) pagers.get(0)).getAdapter().getCount());
    }

    @Test
    public void helpWithoutAnUnpackedDemoUnpacksItFirst() throws Exception {
        File demo = new File(activity.getDemoIssuePath());
        // With the unpacked demo gone, the first tap has to unpack it again before the help screen
        // can show anything.
        FileUtils.deleteDirectory(demo);
        tapDrawer(WhiteLabelActivity.helpTitle);
        // issue.xml appearing marks the unpack as done. The second tap then opens the help screen
        // over the unpacked demo.
        Await.until(() -> new File(demo, "issue.xml").isFile());
        Await.settle();
        tapDrawer(WhiteLabelActivity.helpTitle);
        List<View> pagers = new ArrayList<>();
        collect(screen(WhiteLabelActivity.helpTitle).getView(), IssueViewPager.class, pagers);
        assertEquals(3, ((IssueViewPager) pagers.get(0)).getAdapter().getCount());
    }

    @Test
    public void aboutLicensesOpensTheLicencesDialog() {
        tapDrawer(WhiteLabelActivity.aboutTitle);
        screen(WhiteLabelActivity.aboutTitle).getView().findViewById(R.id.license_button).performClick();
        Await.settle();
        // The dialog is looked up by the tag the About screen gives it.
        DialogFragment licences = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("licenseDialogFragment");
        assertTrue(licences instanceof LicensesDialogFragment);
        assertTrue(licences.getDialog().isShowing());
    }

    @Test
    public void alertsAndFeedbackShowTheAppboyScreensAndHandBackToTheReader() {
        tapDrawer(WhiteLabelActivity.alertsTitle);
        // The text the alerts screen shows while there are no messages.
        assertNotNull(withText(screen(WhiteLabelActivity.alertsTitle).getView(), "No news yet."));
        // The screen's own title stands in the action bar while the feed shows.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);

        tapDrawer(WhiteLabelActivity.feedbackTitle);
        // Choosing another drawer row removes the previous screen's fragment.
        assertNull(screen(WhiteLabelActivity.alertsTitle));
        View form = screen(WhiteLabelActivity.feedbackTitle).getView();
        List<View> fields = new ArrayList<>();
        // collect walks the tree depth first, so the first two edit fields in tree order get the
        // address and the message.
        collect(form, android.widget.EditText.class, fields);
        ((TextView) fields.get(0)).setText("reader@example.com");
        ((TextView) fields.get(1)).setText("Nice issue.");
        withText(form, "Send").performClick();
        // The sent message must appear in the events the Appboy client recorded. The list is
        // printed as the failure message.
        assertTrue(Appboy.getInstance(activity).events.toString(), Appboy.getInstance(activity).events.toString().contains("Nice issue."));

        // Back to the issue: the reader's action bar comes back.
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        assertNull(screen(WhiteLabelActivity.feedbackTitle));
        // Leaving the feed screens clears the custom display option that the alerts screen set.
        assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
        assertTrue(reader().isVisible());
    }

    @Test
    public void afterTheConfigTheAppRegistersForPushAndSendsTheIdToTheServer() {
        // Registration happens after the config, so the fake server's list is polled until
        // non-empty.
        Await.until(() -> !Device.server.store.pushRegistrations().isEmpty());
        assertTrue(Device.server.store.pushRegistrations().contains(GcmRegistrar.getInstance(activity).registrationId));
    }

    @Test
    public void screensSendAnalyticsEventsToTheConfiguredTrackers() {
        // The trackers start only after the config arrives, so events sent earlier would not reach
        // them.
        Await.until(() -> EventTracker.initialized);
        tapDrawer(WhiteLabelActivity.aboutTitle);
        Await.until(() -> FlurryAgent.events.contains(WhiteLabelActivity.aboutTitle));
        EventTracker trackers = EventTracker.getInstance();
        // A screen event may still be pending or already uploaded when checked; either list
        // counts.
        Await.until(() -> (trackers.screenTracker.pending.contains("screen:" + WhiteLabelActivity.aboutTitle)
                || trackers.screenTracker.uploaded.contains("screen:" + WhiteLabelActivity.aboutTitle)));
        // These two waits poll the hit lists of two more trackers, each keyed by its own parameter
        // name for the screen title.
        Await.until(() -> hasHit(com.a.a.b.e.a().hits, "pageName", WhiteLabelActivity.aboutTitle));
        Await.until(() -> hasHit(com.google.android.gms.b.a_2.a(activity).hits, "&cd", WhiteLabelActivity.aboutTitle));
    }

    @Test
    public void myAccountAndLiveLinksOpenTheirScreens() {
        Await.until(() -> hasDrawerRow(WhiteLabelActivity.myAccountTitle));
        // Delivers the link as a new intent to the running activity, as a tap on a link would.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("internal://my_account/open")));
        Await.settle();
        assertTrue(screen(WhiteLabelActivity.myAccountTitle).isResumed());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("internal://live/open")));
        Await.settle();
        assertTrue(screen(WhiteLabelActivity.liveTitle).isResumed());
        // Opening Live through its link replaces My Account.
        assertNull(screen(WhiteLabelActivity.myAccountTitle));
    }

    @Test
    public void aboutShowsTheBuildAndTheDeviceId() {
        tapDrawer(WhiteLabelActivity.aboutTitle);
        View about = screen(WhiteLabelActivity.aboutTitle).getView();
        // The build number the fake device reports.
        assertEquals("Build 1", text(about, R.id.build_no));
        String deviceId = text(about, R.id.device_id);
        assertFalse(deviceId.isEmpty());
        // The same id the app names itself by to the server.
        assertTrue(ServicePlusManager.INSTANCE.userAgent.contains("; " + deviceId + "; "));
    }

    @Test
    public void issuesScreenAsksToMigrateALegacyDatabaseAndCancelDeletesIt() {
        // One legacy row, which is where the "1 issues" in the prompt comes from.
        File legacy = legacyDatabase("insert into issue values ('12', 'abc', 'Old one')");
        Await.until(() -> ServicePlusManager.INSTANCE.appConfigReceived);
        // The config must be in first. The detour through About makes the Issues screen build
        // again and run its legacy check.
        tapDrawer(WhiteLabelActivity.aboutTitle);
        tapDrawer(WhiteLabelActivity.issuesTitle);

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals("1 issues from an older version were found. Move them now?", shadowOf(ask).getMessage().toString());
        // The negative button deletes the old database file without moving its rows.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Await.settle();
        assertFalse(legacy.exists());
        // The orientation, locked while asking, is free again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // The Issues screen is back, with its tabs.
        Await.until(() -> titles(tab((IssuesHostFragment) screen(WhiteLabelActivity.issuesTitle), 0)).contains("Demo issue"));
    }

    // Branches the screens rest on

    @Test
    public void anEmptyLegacyDatabaseIsDeletedWithoutAsking() {
        // Null means only the table is created, so the database exists but holds no rows.
        File legacy = legacyDatabase(null);
        Await.until(() -> ServicePlusManager.INSTANCE.appConfigReceived);
        tapDrawer(WhiteLabelActivity.aboutTitle);
        tapDrawer(WhiteLabelActivity.issuesTitle);
        // No prompt is shown for zero rows; the file is simply deleted.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(legacy.exists());
    }

    @Test
    public void anInternalIssueLinkOpensTheIssuesScreenWithAPreviewOfJustThatIssue() {
        // Starting from About means the link has to bring the Issues screen back itself.
        tapDrawer(WhiteLabelActivity.aboutTitle);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("internal://issue/101")));
        Await.settle();
        IssuesHostFragment host = (IssuesHostFragment) screen(WhiteLabelActivity.issuesTitle);
        assertTrue(host.isResumed());
        IssuePreviewDialog preview = (IssuePreviewDialog) host.getChildFragmentManager().findFragmentByTag("preview");
        ViewPager pages = (ViewPager) preview.getView().findViewById(R.id.issue_preview_item_pager);
        // The preview holds only the linked issue, not every product as a tap on a cover does.
        assertEquals(1, pages.getAdapter().getCount());
        assertEquals("Demo issue", ((ProductPreviewAdapter) pages.getAdapter()).getProduct(0).title);
    }

    @Test
    public void myAccountLogoutLinkSignsOutAndTheCloseLinkGoesBackToNowReading() {
        Await.until(() -> hasDrawerRow(WhiteLabelActivity.myAccountTitle));
        // Signed in before.
        ServicePlusManager.INSTANCE.setSessionToken("st-demo-0001");
        tapDrawer(WhiteLabelActivity.myAccountTitle);
        WebView web = ((MyAccountFragment) screen(WhiteLabelActivity.myAccountTitle)).webView;
        assertEquals("st-demo-0001", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("session_token"));

        // The logout link clears the token and reloads the account page with an empty
        // session_token.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alvavex://myaccountview/logout"));
        assertNull(ServicePlusManager.INSTANCE.sessionToken);
        assertEquals("", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("session_token"));

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "alvavex://myaccountview/close"));
        Await.settle();
        assertNull(screen(WhiteLabelActivity.myAccountTitle));
        FragmentManager screens = activity.getSupportFragmentManager();
        // After the close link, Now Reading is the top entry on the back stack.
        assertEquals(WhiteLabelActivity.nowReadingTitle, screens.getBackStackEntryAt(screens.getBackStackEntryCount() - 1).getName());
    }

    // Helpers

    GridView favorites() {
        return (GridView) screen(WhiteLabelActivity.favoritesTitle).getView().findViewById(R.id.favoritesGridView);
    }

    /** Opens Favorites and taps the bookmark with this name. */
    void tapFavorite(String name) {
        tapDrawer(WhiteLabelActivity.favoritesTitle);
        GridView grid = favorites();
        // The grid fills from the service asynchronously, so the name is polled before its
        // position is read.
        Await.until(() -> bookmarks(grid).contains(name));
        int position = bookmarks(grid).indexOf(name);
        // The adapter builds a fresh view for the click, since the grid may not have laid out that
        // position yet.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getAdapter().getItemId(position));
        Await.settle();
    }

    IssueFragment reader() {
        return (IssueFragment) screen(WhiteLabelActivity.nowReadingTitle);
    }

    IssueViewPager readerPager() {
        List<View> pagers = new ArrayList<>();
        collect(reader().getView(), IssueViewPager.class, pagers);
        // Null until the reader's pager exists, so callers can poll it with Await.until.
        return pagers.isEmpty() ? null : (IssueViewPager) pagers.get(0);
    }

    String top() {
        FragmentManager screens = activity.getSupportFragmentManager();
        // The last back-stack entry is the screen on top, named by its title. The stack must not
        // be empty.
        return screens.getBackStackEntryAt(screens.getBackStackEntryCount() - 1).getName();
    }

    static boolean hasHit(List<? extends java.util.Map<String, ?>> hits, String key, String value) {
        // Holds the list's own monitor while scanning, so appends that lock the same list wait
        // until the scan ends.
        synchronized (hits) {
            for (java.util.Map<String, ?> hit : hits) {
                if (value.equals(hit.get(key))) {
                    return true;
                }
            }
        }
        return false;
    }

    Fragment screen(String title) {
        // Null when no fragment with that title is added.
        return activity.getSupportFragmentManager().findFragmentByTag(title);
    }

    void tapDrawer(String title) {
        tapDrawer(activity, title);
    }

    /** Taps the drawer row with this title. */
    static void tapDrawer(WhiteLabelActivity activity, String title) {
        ListView drawer = activity.drawerList;
        for (int position = 0; position < drawer.getCount(); position++) {
            Object row = drawer.getItemAtPosition(position);
            // Rows that are not Pairs are skipped. A Pair row matches on its second element, the
            // title, and is clicked using its own drawer position.
            if (row instanceof Pair && title.equals(((Pair<?, ?>) row).second)) {
                drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
                Await.settle();
                return;
            }
        }
        // A missing row fails the test, instead of doing nothing and leaving later checks to fail
        // with unclear errors.
        throw new AssertionError("no drawer row " + title);
    }

    boolean hasDrawerRow(String title) {
        // Unlike tapDrawer, this reads the wrapped adapter, so the drawer list must carry a
        // HeaderViewListAdapter. Every wrapped item is cast to a Pair, so a non-Pair item throws.
        ListAdapter rows = ((HeaderViewListAdapter) activity.drawerList.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (((Pair<Integer, String>) rows.getItem(i)).second.equals(title)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the action bar item (or action mode item) with this id; returns it. */
    MenuItem tapActionItem(int id) {
        List<View> items = new ArrayList<>();
        // Only items drawn in the window are found: the action bar's and an action mode's. Items
        // hidden in the overflow menu are not in the view tree. The first item with the id wins.
        collect(activity.getWindow().getDecorView(), MenuView.ItemView.class, items);
        for (View item : items) {
            MenuItem data = ((MenuView.ItemView) item).getItemData();
            if (data.getItemId() == id) {
                item.performClick();
                Await.settle();
                return data;
            }
        }
        throw new AssertionError("no action item " + id);
    }

    /**
     * Depth-first, parent before children and children in index order. Callers that take the first
     * match rely on this order.
     */
    static <T> void collect(View view, Class<T> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The first view in the tree with this text. */
    static TextView withText(View root, String text) {
        List<View> views = new ArrayList<>();
        collect(root, TextView.class, views);
        for (View view : views) {
            if (((TextView) view).getText().toString().equals(text)) {
                return (TextView) view;
            }
        }
        return null;
    }

    ViewPager openPreviewOfDemoIssue() {
        IssuesHostFragment host = (IssuesHostFragment) screen(WhiteLabelActivity.issuesTitle);
        ListView all = tab(host, 0);
        Await.until(() -> titles(all).contains("Demo issue"));
        // The click goes to the item's thumbnail, the cover the user taps.
        item(all, "Demo issue").findViewById(R.id.product_thumbnail).performClick();
        Await.settle();
        IssuePreviewDialog preview = (IssuePreviewDialog) host.getChildFragmentManager().findFragmentByTag("preview");
        return (ViewPager) preview.getView().findViewById(R.id.issue_preview_item_pager);
    }

    static View pageOf(View view) {
        // The view must sit inside a ProductPreviewItemView. The loop has no other stop and keeps
        // climbing past the pager.
        while (!(view instanceof ProductPreviewItemView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    File legacyDatabase(String insert) {
        // getDatabasePath names a file in the app's databases directory, which may not exist yet
        // on a new device, hence mkdirs.
        File file = activity.getDatabasePath("elMorro.sqlite");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A single issue table with three text columns. insert is optional; null leaves the table
        // empty.
        db.execSQL("create table issue (slug text, issueGUID text, title text)");
        if (insert != null) {
            db.execSQL(insert);
        }
        db.close();
        return file;
    }

    static List<String> bookmarks(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid cell is built fresh from the adapter, and its vertical_name holds the
            // bookmark's name.
            names.add(text(grid.getAdapter().getView(i, null, grid), R.id.vertical_name));
        }
        return names;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String post(String url, String form) throws Exception {
        // setDoOutput makes the request a POST. Sending the app's user agent makes the fake server
        // answer as it would to the app.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("User-Agent", ServicePlusManager.INSTANCE.userAgent);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws on an error status, so a failed login fails the test here. The
        // whole body is read as UTF-8.
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The grid item showing this product, if shown. */
    static View findItem(ListView list, String title) {
        // Unwrapping the header adapter makes row indices count only the grid rows. Each row is a
        // ViewGroup holding several product items side by side.
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        for (int row = 0; row < adapter.getCount(); row++) {
            ViewGroup items = (ViewGroup) adapter.getView(row, null, list);
            for (int i = 0; i < items.getChildCount(); i++) {
                View item = items.getChildAt(i);
                // Invisible items are skipped, so a hidden item holding an old title never
                // matches.
                if (item.getVisibility() == View.VISIBLE && title.equals(text(item, R.id.product_title))) {
                    return item;
                }
            }
        }
        return null;
    }

    /** The grid item showing this product. */
    static View item(ListView list, String title) {
        View item = findItem(list, title);
        if (item == null) {
            throw new AssertionError("no item " + title);
        }
        return item;
    }

    static String emptyText(IssuesHostFragment host, int index) {
        // The empty view's text shows which message the tab displays when its list is empty.
        return text(tab(host, index).getEmptyView(), R.id.empty_view_text);
    }

    static ListView tab(IssuesHostFragment host, int index) {
        ViewPager pager = (ViewPager) host.getView().findViewById(R.id.viewPager);
        // instantiateItem returns the page object for that index, cast to a Fragment whose view
        // holds the issue list.
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        return (ListView) tab.getView().findViewById(R.id.store_library_issues);
    }

    /** The product titles in a grid, row by row, as its rows draw them. */
    static List<String> titles(ListView list) {
        // The same row and item walk as findItem, but it collects every visible title in order.
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> titles = new ArrayList<>();
        for (int row = 0; row < adapter.getCount(); row++) {
            ViewGroup items = (ViewGroup) adapter.getView(row, null, list);
            for (int i = 0; i < items.getChildCount(); i++) {
                View item = items.getChildAt(i);
                if (item.getVisibility() == View.VISIBLE) {
                    titles.add(((TextView) item.findViewById(R.id.product_title)).getText().toString());
                }
            }
        }
        return titles;
    }

    static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Lower-cased so the check ignores how the strip capitalises its labels.
            texts.add(((TextView) group.getChildAt(i)).getText().toString().toLowerCase());
        }
        return texts;
    }
}
