/*
 * Drives the app's import and export wizards and its legacy-issue migration under Robolectric,
 * tapping through the screens as a user would and checking the files, lists and dialogs that
 * result. Before each test, setup points shared storage at one temporary directory for the whole
 * process, empties the issues dir, copies the demo issue in as issue 101 and starts
 * WhiteLabelActivity. After each test, teardown destroys the activity, clears the session token
 * and empties storage. Helpers build .mib archives laid out like export output, compute app keys
 * as uppercase hex SHA-1 of package name plus issue GUID, seed a legacy database and folder, and
 * sign in over HTTP. The wizard's steps run on delayed main-looper work, so tests move the looper
 * clock on with until and settle.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavex.svenbenny.Await;
import com.alvavex.svenbenny.applib.fragments.IssueFragment;
import com.alvavex.svenbenny.magpluswizard.WizardPager;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.fragments.ImportExportFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesHostFragment;
import com.serendipity.voguethailand.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The import and export wizards as a user walks them: drawer row Import / Export, then the Import or Export
 * button, then the wizard's Next/Back/Done buttons. Also the migration of a legacy database's issues that the
 * Issues screen offers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.class)
public class WizardTest {
    /**
     * The device's shared storage. The tests of this class share one process, where the wizard pages keep the
     * Documents path that they first saw, as on a device, where it never changes.
     */
    private static Path storage;

    /**
     * Kept so that teardown can take the activity through pause, stop and destroy.
     */
    private ActivityController<WhiteLabelActivity> controller;
    private WhiteLabelActivity activity;
    /**
     * Issue 101's folder in the issues dir. Tests that need the issue absent delete it, and the
     * migration tests check that it is rebuilt here.
     */
    private File issue;

    @Before
    public void startWithIssue101OnTheDevice() throws IOException {
        // Created only on the first setup and reused afterwards. Teardown empties it instead of
        // deleting it, so the Documents path that the wizard pages cached still points at a real
        // directory.
        if (storage == null) {
            storage = Files.createTempDirectory("wizard-storage");
            storage.toFile().deleteOnExit();
        }
        // Set before the activity is built, so the app starts with mounted storage. The state is
        // set again on every start because a test switches it to read-only or removed partway
        // through.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clears anything a previous test imported, so issue 101 is the only issue on the device.
        FileUtils.cleanDirectory(new File(ServicePlusManager.INSTANCE.issuesDir));
        // Issue 101 of the store as a finished download leaves it: unpacked under its id in the issues dir.
        issue = new File(ServicePlusManager.INSTANCE.issuesDir, "101");
        FileUtils.copyDirectory(new File("src/main/demo"), issue);
        // setup() runs create, start and resume, so the drawer and fragments exist once it
        // returns.
        controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        activity = controller.get();
        // Waits for the Issues screen and for the product list to hold issue 101 of type 0. The
        // export list is built from downloaded products and is expected to show exactly this one
        // row.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag(WhiteLabelActivity.issuesTitle) != null);
        Await.until(() -> IssueManager.getInstance().products.findByIdAndType(101, 0) != null);
    }

    @After
    public void closeTheApp() throws IOException {
        // Finishes the lifecycle before storage is wiped underneath the app.
        controller.pause().stop().destroy();
        // The managers outlive the app in this process: the next start is signed out again.
        ServicePlusManager.INSTANCE.setSessionToken(null);
        // Removes the .mib files in Documents and any imported issues, so no archive from this
        // test shows up in the next test's import list.
        FileUtils.cleanDirectory(storage.toFile());
    }

    @Test
    public void exportPacksTheSelectedIssueIntoDocumentsAndWalksToDone() throws Exception {
        View wizard = openWizard(R.id.exportButton, "export_wizard");
        Button next = (Button) wizard.findViewById(R.id.nextButton);
        WizardPager pager = (WizardPager) wizard.findViewById(R.id.wizardPager);
        // Next stays disabled on the first page until at least one issue is selected.
        assertEquals("Select issues", title(wizard));
        assertFalse(next.isEnabled());

        ListView issues = (ListView) wizard.findViewById(R.id.exportListView);
        // Only issue 101 is downloaded, so the export list has one row.
        assertEquals(1, issues.getCount());
        issues.performItemClick(issues.getAdapter().getView(0, null, issues), 0, 0);
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals("Pack", title(wizard));

        // Packing ends by moving on to the next step by itself.
        until(() -> pager.getCurrentItem() == 2);
        assertEquals("Connect", title(wizard));
        ListView packed = (ListView) wizard.findViewById(R.id.exportCompressListView);
        assertEquals(1, packed.getCount());
        View row = packed.getAdapter().getView(0, null, packed);
        assertEquals("Demo issue", ((TextView) row.findViewById(R.id.product_title)).getText().toString());
        ProgressBar progress = (ProgressBar) row.findViewById(R.id.exportCompressProgressBar);
        // The bar's maximum is the recursive count of files in issue 101's folder. A full bar
        // means every file was packed, and the archive's entry count is checked against the same
        // number.
        assertEquals(FileUtils.listFiles(issue, null, true).size(), progress.getMax());
        assertEquals(progress.getMax(), progress.getProgress());
        // The archive is named after the issue id with a .mib extension and lands in the Documents
        // folder.
        try (ZipFile zip = new ZipFile(new File(documents(), "101.mib"))) {
            assertEquals(progress.getMax(), zip.size());
            assertNotNull(zip.getEntry("issue.xml"));
            assertNotNull(zip.getEntry("verticals/cover/vertical.xml"));
            String exportXml = IOUtils.toString(zip.getInputStream(zip.getEntry("export.xml")), StandardCharsets.UTF_8);
            // The key is the SHA-1 of this package name plus the issue GUID, computed the same way
            // as appKey, so an archive made by another app carries a different key.
            assertTrue(exportXml, exportXml.contains("<app-key>" + appKey(activity.getPackageName(), "demo-issue-0001") + "</app-key>"));
            assertTrue(exportXml, exportXml.contains("<id>101</id>"));
            assertTrue(exportXml, exportXml.contains("<title>Demo issue</title>"));
        }

        // Two clicks go from Connect (2) to the last page (4), where Next becomes Done.
        next.performClick();
        next.performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals("Done", next.getText().toString());
        next.performClick();
        // Lets the fragment transaction that closes the wizard run before the check.
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("export_wizard"));
    }

    @Test
    public void importUnpacksAnExportedIssueIntoTheIssuesDirAndWalksToDone() throws Exception {
        // The issue comes from another device: this one does not have it yet.
        FileUtils.deleteDirectory(issue);
        File mib = new File(documents(), "101.mib");
        // Writes an archive for id 101 with this app's key, as an export on another device would.
        exportedMib(mib, 101, appKey(activity.getPackageName(), "demo-issue-0001"));

        View wizard = openWizard(R.id.importButton, "import_wizard");
        Button next = (Button) wizard.findViewById(R.id.nextButton);
        WizardPager pager = (WizardPager) wizard.findViewById(R.id.wizardPager);
        // Pages: Import (0), Connect (1), another step (2), then unpacking (3).
        assertEquals("Import", title(wizard));
        next.performClick();
        assertEquals("Connect", title(wizard));
        next.performClick();
        next.performClick();
        assertEquals(3, pager.getCurrentItem());
        // On the unpacking page Next starts disabled, and the list offers the single .mib found in
        // Documents.
        assertFalse(next.isEnabled());
        ListView files = (ListView) wizard.findViewById(R.id.importDecompressListView);
        assertEquals(1, files.getCount());

        // Runs the looper until unpacking ends; Next becoming enabled is the signal that it has
        // finished.
        until(next::isEnabled);
        File imported = new File(ServicePlusManager.INSTANCE.issuesDir, "101");
        assertTrue(new File(imported, "issue.xml").isFile());
        assertTrue(new File(imported, "verticals/story/assets/text.html").isFile());
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.import_wizard_libraryImage).getVisibility());

        // Page 4 shows Done, and clicking it closes the wizard.
        next.performClick();
        assertEquals("Done", next.getText().toString());
        next.performClick();
        settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("import_wizard"));

        // The library has the issue as the store's issue 101, downloaded, and it opens in the reader.
        View read = readButton(downloadedTab());
        assertNotNull(read);
        read.performClick();
        // reader() is looked up again on each check, because the reader fragment appears only
        // after the tap. It must open the imported folder's path.
        Await.until(() -> reader() != null && imported.getAbsolutePath().equals(reader().getArguments().getString(IssueFragment.MIBPath)));
        assertTrue(reader().isAdded());

        // An issue that the store does not list is imported the same way, and it is downloaded beside 101.
        exportedMib(new File(documents(), "105.mib"), 105, appKey(activity.getPackageName(), "demo-issue-0001"));
        wizard = openWizard(R.id.importButton, "import_wizard");
        next = (Button) wizard.findViewById(R.id.nextButton);
        next.performClick();
        next.performClick();
        next.performClick();
        until(next::isEnabled);
        next.performClick();
        next.performClick();
        settle();
        ListView downloaded = downloadedTab();
        // Issues 101 and 105 each show a read button in the Downloaded tab.
        Await.until(() -> readButtons(downloaded) == 2);
    }

    @Test
    public void importRefusesAnotherAppsFileAnIssueAlreadyPresentAndADamagedFile() throws Exception {
        String guid = "demo-issue-0001";
        // Another package name gives another key, so the archive belongs to a different app.
        exportedMib(new File(documents(), "Other app.mib"), 102, appKey("com.example.other", guid));
        // Issue 101 is on this device already.
        exportedMib(new File(documents(), "Present.mib"), 101, appKey(activity.getPackageName(), guid));
        // Built whole and then cut to half its bytes. A zip keeps its central directory at the
        // end, so the truncated file cannot be read as an archive.
        File whole = new File(documents(), "Damaged.mib");
        exportedMib(whole, 102, appKey(activity.getPackageName(), guid));
        byte[] bytes = FileUtils.readFileToByteArray(whole);
        FileUtils.writeByteArrayToFile(whole, Arrays.copyOf(bytes, bytes.length / 2));
        // Same id and key as the damaged file, so this is the only valid archive for an issue the
        // device does not have.
        exportedMib(new File(documents(), "New.mib"), 102, appKey(activity.getPackageName(), guid));

        View wizard = openWizard(R.id.importButton, "import_wizard");
        Button next = (Button) wizard.findViewById(R.id.nextButton);
        next.performClick();
        next.performClick();
        next.performClick();
        ListView files = (ListView) wizard.findViewById(R.id.importDecompressListView);
        // Of the four archives, only New is offered.
        assertEquals(1, files.getCount());
        View row = files.getAdapter().getView(0, null, files);
        // The row's title is the file name without .mib, not the title in export.xml, which is
        // "Demo issue" for every archive here.
        assertEquals("New", ((TextView) row.findViewById(R.id.product_title)).getText().toString());
    }

    @Test
    public void nextWaitsForRequiredStepsAndExportStopsWithAMessageWhileStorageIsNotWritable() throws Exception {
        View wizard = openWizard(R.id.exportButton, "export_wizard");
        Button next = (Button) wizard.findViewById(R.id.nextButton);
        Button back = (Button) wizard.findViewById(R.id.prevButton);
        WizardPager pager = (WizardPager) wizard.findViewById(R.id.wizardPager);
        ListView issues = (ListView) wizard.findViewById(R.id.exportListView);
        View row = issues.getAdapter().getView(0, null, issues);
        // Back is disabled on the first page.
        assertFalse(back.isEnabled());
        // Clicking the same row toggles it: the first click selects it and enables Next, the
        // second deselects it and disables Next, and the third selects it again.
        issues.performItemClick(row, 0, 0);
        assertTrue(next.isEnabled());
        issues.performItemClick(row, 0, 0);
        assertFalse(next.isEnabled());
        issues.performItemClick(row, 0, 0);

        // With read-only storage, Next still moves to Pack, but packing stops with a toast and
        // Next stays disabled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        next.performClick();
        until(() -> "The storage is read only.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(next.isEnabled());

        // Back and then Next start the Pack step again, this time failing with the message for
        // missing storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        back.performClick();
        next.performClick();
        until(() -> "The storage is not available.".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // The pager stays on Pack (index 1) and no archive is written.
        assertEquals(1, pager.getCurrentItem());
        assertFalse(next.isEnabled());
        assertFalse(new File(documents(), "101.mib").exists());

        // Once the storage is back, going over the step again packs the issue.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // After the storage is mounted again, the same Back-then-Next retry packs the issue and
        // moves on to Connect.
        back.performClick();
        next.performClick();
        until(() -> pager.getCurrentItem() == 2);
        assertTrue(new File(documents(), "101.mib").isFile());
    }

    @Test
    public void migrationFetchesTheLegacyIssuesContentMovesItIntoTheIssuesFolderAndRemovesTheLegacyData() throws Exception {
        // Removed so that only the migration can put issue 101 back.
        FileUtils.deleteDirectory(issue);
        // A subscriber (all issues are theirs) signed in earlier.
        signIn("subscriber", "subscriber");
        File legacy = legacyIssue("demo-issue-0001");

        // Opens the Issues screen with the legacy data present, accepts the migration and returns
        // the final dialog.
        AlertDialog summary = migrate();
        assertTrue(summary.isShowing());
        assertEquals("Moving issues finished.", shadowOf(summary).getTitle().toString());
        assertEquals("Moving issues finished.", shadowOf(summary).getMessage().toString());

        // The issue's XML comes from the server, its other files are the legacy folder's.
        assertEquals(FileUtils.readFileToString(new File("src/main/demo/verticals/cover/vertical.xml"), StandardCharsets.UTF_8),
                FileUtils.readFileToString(new File(issue, "verticals/cover/vertical.xml"), StandardCharsets.UTF_8));
        assertTrue(new File(issue, "issue.xml").isFile());
        assertTrue(new File(issue, "verticals/story/assets/text.html").isFile());
        // Both the legacy folder and the legacy database are gone after a successful move.
        assertFalse(legacy.getParentFile().exists());
        assertFalse(activity.getDatabasePath("elMorro.sqlite").exists());
        // The requested orientation is checked to be unspecified once the migration has ended.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
    }

    @Test
    public void migrationNamesTheIssuesThatItCouldNotMove() throws Exception {
        FileUtils.deleteDirectory(issue);
        signIn("subscriber", "subscriber");
        // The legacy issue's GUID is not the one of the server's issue 101.
        legacyIssue("another-issue");

        AlertDialog summary = migrate();
        assertEquals("Moving issues finished.", shadowOf(summary).getTitle().toString());
        // Failed issues are listed by their legacy title in quotes, followed by a newline and a
        // period.
        assertEquals("These issues could not be moved: \"Demo issue\"\n.", shadowOf(summary).getMessage().toString());

        // A user who holds no right to issue 101 gets no content for it from the server.
        signIn("demo", "demo");
        legacyIssue("demo-issue-0001");
        assertEquals("These issues could not be moved: \"Demo issue\"\n.", shadowOf(migrate()).getMessage().toString());
    }

    @Test
    public void migrationWithoutASessionAsksToLogInAndOpensMyAccount() throws Exception {
        FileUtils.deleteDirectory(issue);
        File legacy = legacyIssue("demo-issue-0001");
        // Waits for this flag before asking about migration, so the app takes the path that
        // requires a login.
        until(() -> WhiteLabelActivity.subscriptionApiEnabled);

        // Accepts the migration while no session token is set.
        openIssuesWithALegacyDatabase().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(login.isShowing());
        assertEquals("You need to log in before attempting to migrate issues.", shadowOf(login).getMessage().toString());
        // The neutral button of the login prompt leads to My Account.
        login.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(WhiteLabelActivity.myAccountTitle).isResumed());
        // Nothing was moved, and the legacy data stays for a migration after signing in.
        assertFalse(issue.exists());
        assertTrue(legacy.isDirectory());
        assertTrue(activity.getDatabasePath("elMorro.sqlite").exists());
    }

    /** Takes the migration that the issues screen offers and returns the summary it ends with. */
    private AlertDialog migrate() {
        AlertDialog ask = openIssuesWithALegacyDatabase();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Succeeds only once a dialog that is neither the question nor a ProgressDialog has
        // appeared, which is the summary shown after the progress dialog.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != ask
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * What the older version of the app left: its database, with the issue under its slug, and the issue's
     * folder under its GUID, with the issue's files and outdated XML.
     */
    private File legacyIssue(String guid) throws IOException {
        File file = activity.getDatabasePath("elMorro.sqlite");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The legacy row maps slug "101" to the given GUID. The slug names the store's issue, and
        // the GUID names the folder whose files are moved.
        db.execSQL("create table issue (slug text, issueGUID text, title text)");
        db.execSQL("insert into issue values (?, ?, ?)", new Object[] {"101", guid, "Demo issue"});
        db.close();
        // The folder name is the GUID with a leading dot, under MIBs in the app's external files
        // dir.
        File folder = new File(activity.getExternalFilesDir(null), "MIBs/." + guid);
        FileUtils.copyDirectory(new File("src/main/demo"), folder);
        // Overwritten so that the migrated copy shows whether this file's content came from the
        // server or from the folder.
        FileUtils.writeStringToFile(new File(folder, "verticals/cover/vertical.xml"), "<vertical/>", StandardCharsets.UTF_8);
        return folder;
    }

    /** Once the app config is in, the Issues screen, opened again, asks about the legacy issues. */
    private AlertDialog openIssuesWithALegacyDatabase() {
        // The prompt depends on the app config, so opening Issues any earlier would not show it.
        Await.until(() -> ServicePlusManager.INSTANCE.appConfigReceived);
        // Going to About and back to Issues builds the Issues screen again, and it then checks for
        // legacy data.
        tapDrawer(WhiteLabelActivity.aboutTitle);
        tapDrawer(WhiteLabelActivity.issuesTitle);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals("1 issues from an older version were found. Move them now?", shadowOf(ask).getMessage().toString());
        return ask;
    }

    /** The user signed in earlier: the server gave this device the session. */
    private static void signIn(String login, String password) throws IOException {
        // setDoOutput makes HttpURLConnection send the body as a POST form.
        HttpURLConnection http = (HttpURLConnection) new URL(Device.server.baseUrl() + "account/login").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("User-Agent", ServicePlusManager.INSTANCE.userAgent);
        http.getOutputStream().write(("login=" + login + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        String answer = IOUtils.toString(http.getInputStream(), StandardCharsets.UTF_8);
        // The token is the part of the login link after the last slash, up to the next double
        // quote. If no link is found, the assertion fails and prints the whole answer.
        Matcher link = Pattern.compile("alvavex://myaccountview/login/([^\"]+)").matcher(answer);
        assertTrue(answer, link.find());
        // Storing the token puts the app in the state a sign-in leaves.
        ServicePlusManager.INSTANCE.setSessionToken(link.group(1));
    }

    private void tapDrawer(String title) {
        ScreensTest.tapDrawer(activity, title);
        // Lets the drawer navigation's fragment work run before the caller looks for the screen.
        settle();
    }

    private IssueFragment reader() {
        return (IssueFragment) activity.getSupportFragmentManager().findFragmentByTag(WhiteLabelActivity.nowReadingTitle);
    }

    /** The Library's Downloaded tab, picked as a user picks it. */
    private ListView downloadedTab() {
        // Tapped first so that the host fragment exists and its tabs are drawn.
        tapDrawer(WhiteLabelActivity.issuesTitle);
        IssuesHostFragment host = (IssuesHostFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(WhiteLabelActivity.issuesTitle);
        // The pager strip's first child holds one view per tab, and index 2 is the Downloaded tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) host.getView().findViewById(R.id.pagerStrip)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        settle();
        return ScreensTest.tab(host, 2);
    }

    /** How many items of an issue list show their read button, as its rows draw them, several to a row. */
    private static int readButtons(ListView list) {
        int shown = 0;
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            ViewGroup items = (ViewGroup) list.getAdapter().getView(row, null, list);
            for (int i = 0; i < items.getChildCount(); i++) {
                View button = items.getChildAt(i).findViewById(R.id.read_button);
                // An item counts only when both the item slot and its button are visible. For
                // example, a row with two slots, one of them hidden, adds 1.
                shown += items.getChildAt(i).getVisibility() == View.VISIBLE && button.getVisibility() == View.VISIBLE ? 1 : 0;
            }
        }
        return shown;
    }

    /** The read button of the Demo issue's item in an issue list, as its rows draw it, if shown. */
    private static View readButton(ListView list) {
        View item = ScreensTest.findItem(list, "Demo issue");
        View button = item == null ? null : item.findViewById(R.id.read_button);
        // Returns null when the Demo issue's item is missing or its read button is not visible.
        return button != null && button.getVisibility() == View.VISIBLE ? button : null;
    }

    private View openWizard(int button, String tag) {
        // Both wizards start from the Import / Export screen in the drawer.
        tapDrawer(WhiteLabelActivity.importExportTitle);
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag(WhiteLabelActivity.importExportTitle) != null);
        Fragment screen = activity.getSupportFragmentManager().findFragmentByTag(WhiteLabelActivity.importExportTitle);
        assertTrue(screen instanceof ImportExportFragment);
        Await.until(() -> screen.getView() != null);
        screen.getView().findViewById(button).performClick();
        // Waits for both the fragment and its view, so that the caller can look up the wizard's
        // buttons and pager at once.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The Documents folder of the shared storage, where export puts its files and import looks for them. */
    private static File documents() {
        return new File(Environment.getExternalStorageDirectory(), "Documents");
    }

    /** A .mib as export lays it out: the issue folder's files and export.xml at the archive root. */
    private static void exportedMib(File mib, long id, String appKey) throws IOException {
        mib.getParentFile().mkdirs();
        File demo = new File("src/main/demo");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mib))) {
            // export.xml goes first, at the archive root, carrying the app key, id and title that
            // import checks.
            zip.putNextEntry(new ZipEntry("export.xml"));
            zip.write(("<?xml version='1.0' ?><export-info><app-key>" + appKey + "</app-key><id>" + id + "</id>"
                    + "<title>Demo issue</title><description>A demo</description></export-info>")
                    .getBytes(StandardCharsets.UTF_8));
            for (File file : FileUtils.listFiles(demo, null, true)) {
                // Entry names are paths relative to the demo folder, such as
                // verticals/cover/vertical.xml, so the archive mirrors the issue folder.
                zip.putNextEntry(new ZipEntry(demo.toPath().relativize(file.toPath()).toString()));
                // Writes the file's bytes into the entry just opened. The zip stream stays open
                // for the next entry.
                FileUtils.copyFile(file, zip);
            }
        }
    }

    private static String title(View wizard) {
        return ((TextView) wizard.findViewById(R.id.wizardPageTitle)).getText().toString();
    }

    private static String appKey(String packageName, String issueGuid) throws Exception {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        StringBuilder hex = new StringBuilder();
        for (byte b : sha1.digest((packageName + issueGuid).getBytes(StandardCharsets.UTF_8))) {
            // Each byte becomes two uppercase hex digits, for example -1 gives FF and 10 gives 0A,
            // so the key is 40 characters long.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** Waits while the main looper's clock runs on, so that the wizard's one-second delays pass. */
    private static void until(BooleanSupplier done) {
        // Fails the test after 30 seconds of wall-clock time if the condition never holds.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("not done within 30 s", System.currentTimeMillis() < end);
            // Each pass moves the looper clock on by 100 ms, so posted delays come due. The 10 ms
            // sleep gives background threads time to make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void settle() {
        // 1.5 s of looper time, longer than the wizard's one-second delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
