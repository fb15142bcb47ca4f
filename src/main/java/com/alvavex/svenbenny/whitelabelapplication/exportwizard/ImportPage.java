/*
 * Finds .mib archives in the external Documents folder and keeps those whose app key matches a
 * SHA-1 of this app's package name and the archive's issue GUID, and whose issue id is not already
 * installed. It then unpacks them one at a time into the issues directory. Work starts a second
 * after the wizard selects this page and goes through a queue whose head leaves only after a
 * successful finish. Progress comes back as EventBus events that update per-path records drawn by
 * DecompressAdapter. Progress and the remaining queue are saved and restored when the fragment is
 * recreated, and an empty queue marks the page "done".
 */
package com.alvavex.svenbenny.whitelabelapplication.exportwizard;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvavex.svenbenny.magpluswizard.model.Page;
import com.alvavex.svenbenny.magpluswizard.model.WizardCallbacks;
import com.alvavex.svenbenny.mibkit.utils.CommonUtils;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.MibDecompressor;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.events.ImportWizardDecompressEvent;
import com.serendipity.voguethailand.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ImportPage extends com.alvavex.svenbenny.magpluswizard.ui.PageFragment implements WizardCallbacks {

    private static final String TAG = ImportPage.class.getSimpleName();

    /**
     * The trailing separator lets a file name be appended directly, as onCreate does.
     */
    private static final String documentsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Documents" + File.separator;

    private ListView listView;
    private DecompressAdapter adapter;

    /**
     * Created on first use by decompressNext and dropped on stop or detach.
     */
    private MibDecompressor decompressor;

    private ImageView libraryImage;

    /**
     * Files still to unpack, head first. It is null until decompressNext or a restored state
     * creates it, and its head is removed only when that file decompresses successfully.
     */
    private Queue<MibFile> decompressQueue;

    /**
     * Valid archives found by onCreate; this same list object backs the adapter.
     */
    private ArrayList<MibFile> mibFiles = new ArrayList<>();
    /**
     * Keyed by archive path. The adapter reads it to draw rows, the event handler writes to it,
     * and onSaveInstanceState saves it.
     */
    HashMap<String, DecompressProgress> progressByPath = new HashMap<>();
    /**
     * Row holders keyed by archive path, filled by the adapter when it inflates a row.
     */
    HashMap<String, ViewHolder> viewHoldersByPath = new HashMap<>();

    public static ImportPage newInstance(final String key) {

        final Bundle bundle = new Bundle();
        bundle.putString("key", key);
        final ImportPage reviewMagpluspage = new ImportPage();
        reviewMagpluspage.setArguments(bundle);
        return reviewMagpluspage;
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Registers for wizard update and page-selection callbacks, and for EventBus delivery of
        // decompress events; onDetach unregisters from EventBus.
        callbacks.getWizardModel().registerListener(this);
        EventBus.getDefault().register(this);
    }




    /**
     * Create it.
     *
     * @param savedInstanceState    The saved instance state.
     */

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The folder scan runs only while no files are listed yet.
        if (mibFiles == null || mibFiles.isEmpty()) {
            final String docsDir = documentsDir;
            final File docs = new File(docsDir);
            if (docs.exists()) {

                // Filter find mib files
                final File [] forwards = docs.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(final File dir, final String name) {
                        // The suffix match is case sensitive, so a file ending in ".MIB" is not
                        // picked up.
                        return name.endsWith(".mib");
                    }
                });

                mibFiles.clear();
                // listFiles can return null, for example on an I/O error; the empty array then
                // makes the loop do nothing.
                for (final File forward : forwards != null ? forwards : new File[0]) {
                    final MibFile mibFile = new MibFile(this);
                    mibFile.path = docsDir + forward.getName();

                    // Each candidate is opened and checked in full here, on the calling thread,
                    // before it is listed.
                    if (isValidMib(mibFile.path)) {
                        mibFiles.add(mibFile);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // Restores saved progress only for files this scan found, reading keys such as
        // "/x/A.mib_progress" and "/x/A.mib_max" and defaulting each to 0.
        if (savedInstanceState != null) {
            final Bundle listItemInfos = savedInstanceState.getBundle("list_item_infos");
            if (listItemInfos != null) {
                for (final MibFile mibFile : mibFiles) {
                    final DecompressProgress itemProgress = new DecompressProgress(this);
                    itemProgress.progress = listItemInfos.getInt(mibFile.path + "_progress", 0);
                    itemProgress.max = listItemInfos.getInt(mibFile.path + "_max", 0);
                    progressByPath.put(mibFile.path, itemProgress);
                }
            }

            // A restored queue takes the place of the default one that decompressNext would build
            // from every listed file, so files that already finished are not unpacked again.
            final ArrayList<CharSequence> pathArr = savedInstanceState.getCharSequenceArrayList("decompress_queue");
            if (pathArr != null) {
                decompressQueue = new LinkedList<>();
                for (final CharSequence path : pathArr) {
                    final MibFile mibFile = new MibFile(this);
                    mibFile.path = (String)path;
                    decompressQueue.add(mibFile);
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, and closes both streams even if a read or
     * write fails.
     */
    private static void copyStream(final InputStream is, final File f) throws IOException {
        final OutputStream os = new FileOutputStream(f);
        final byte[] buffer = new byte[1024];
        int len;
        try {
            while((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } finally {
            os.close();
            is.close();
        }
    }

    /**
     * Returns true only when the archive exists, contains both export.xml and issue.xml, and
     * export.xml's app-key equals the uppercase hex SHA-1 of the package name followed by
     * issue.xml's issue-guid. Any parse, I/O or digest error gives false. A matching archive whose
     * export.xml holds a numeric id is still rejected when a local product already has that issue
     * id.
     */
    private boolean isValidMib(final String mibPath) {
        boolean valid = false;
        final String packageName = getActivity().getPackageName();
        String issueGuid = "";
        final XmlPullParser parser = Xml.newPullParser();
        long issueId = -1;

        try {
            final File mibZipFile = new File(mibPath);
            if (!mibZipFile.exists()) {
                return false;
            }

            final ZipFile zipFile = new ZipFile(mibZipFile);
            final ZipEntry exportFileEntry = zipFile.getEntry("export.xml");
            final ZipEntry issueFileEntry = zipFile.getEntry("issue.xml");
            if (exportFileEntry == null || issueFileEntry == null) {
                return false;
            }
            final InputStream exportFileIs = zipFile.getInputStream(exportFileEntry);

            // Both entries are copied to temp files and parsed from there; the temp files are
            // deleted once both have been read.
            final File exportTempFile = File.createTempFile("export.xml", null);
            copyStream(exportFileIs, exportTempFile);
            final InputStream issueFileIs = zipFile.getInputStream(issueFileEntry);

            final File issueTempFile = File.createTempFile("issue.xml", null);
            copyStream(issueFileIs, issueTempFile);
            final FileInputStream issueFileStream = new FileInputStream(issueTempFile);
            parser.setInput(issueFileStream, null);

            // Get GUID from issue.xml
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    final String name = parser.getName();
                    if (name.equalsIgnoreCase("issue-guid")) {
                        issueGuid = parser.nextText();
                        break;
                    }
                }
            }
            final MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update((packageName + issueGuid).getBytes());
            String appKey = null;
            final StringBuilder hexString = new StringBuilder();
            final byte[] digestBytes = digest.digest();
            // Each byte becomes two uppercase hex digits, so the 20-byte digest gives 40
            // characters; a byte of 10 gives "0A" and a byte of -1 gives "FF".
            for (final byte digestByte : digestBytes) {
                hexString.append(String.format("%02X", digestByte));
            }

            final FileInputStream exportFileStream = new FileInputStream(exportTempFile);
            parser.setInput(exportFileStream, null);
            // The whole document is scanned, so a later app-key or id element overwrites an
            // earlier one. An id that is not a number is ignored and leaves the earlier value in
            // place.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (parser.getName().equalsIgnoreCase("app-key")) {
                        appKey = parser.nextText();
                    } else if (parser.getName().equalsIgnoreCase("id")) {
                        try {
                            issueId = Long.valueOf(parser.nextText());
                        } catch (NumberFormatException e) {
                        }
                    }
                }
            }
            exportTempFile.delete();
            issueTempFile.delete();

            // If there is no app-key, appKey stays null and equals returns false.
            valid = (hexString.toString().equals(appKey));

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            valid = false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            valid = false;
        } catch (IOException e) {
            e.printStackTrace();
            valid = false;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            valid = false;
        }

        // The duplicate check runs only when a numeric id was read, so an export.xml with no id
        // element passes on its key alone.
        if (issueId == -1 || !valid) {
            return valid;
        }

        final IssueManager issueManager = IssueManager.getInstance();
        // Compares the archive's issue id against every product IssueManager returns.
        for (final ProductInfo product : issueManager.getAllProducts()) {
            if (product.issueId == issueId) {
                Logger.error(TAG, "Unable to import, issue already exists locally");
                valid = false;
                break;
            }
        }

        return valid;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     *
     * @param inflater              The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container             If non-null, this is the parent view that the fragment's UI should attach to. The
     *                              fragment should not add the view itself, but this can be used to generate the
     *                              LayoutParams of the view.
     * @param savedInstanceState    If non-null, this fragment is being re-constructed from a previous saved state as
     *                              given here.
     * @return The View for the fragment's UI, or null.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.import_wizard_page_import, container, false);

        listView = (ListView)rootView.findViewById(R.id.importDecompressListView);

        // Uses mibFiles itself as the data, so the rows match the scanned files.
        adapter = new DecompressAdapter(this, getActivity(), R.layout.import_wizard_decompress_item, mibFiles);

        listView.setAdapter(adapter);

        libraryImage = (ImageView)rootView.findViewById(R.id.import_wizard_libraryImage);

        // A completed page shows the library image instead of the progress list.
        if (page.isCompleted()) {
            listView.setVisibility(View.GONE);
            libraryImage.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            libraryImage.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cancelling and dropping the decompressor here means the next decompressNext call builds
        // a fresh one.
        if (decompressor != null) {
            decompressor.cancelAll();
            decompressor = null;
        }
    }

    /**
     * Tear down.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        if (decompressor != null) {
            decompressor.cancelAll();
            decompressor = null;
        }
    }


    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        final Bundle listItemInfos = new Bundle();
        // Saves both numbers for every tracked path under the path plus "_progress" and "_max",
        // the keys onCreate reads back.
        for (final Map.Entry<String, DecompressProgress> entry : progressByPath.entrySet()) {
            listItemInfos.putInt(entry.getKey() + "_progress", entry.getValue().progress);
            listItemInfos.putInt(entry.getKey() + "_max", entry.getValue().max);
        }
        outState.putBundle("list_item_infos", listItemInfos);

        // Only the paths are saved; onCreate rebuilds the MibFile objects from them.
        if (decompressQueue != null) {
            final ArrayList<CharSequence> pathArray = new ArrayList<>();
            for (final MibFile mibFile : decompressQueue) {
                pathArray.add(mibFile.path);
            }
            outState.putCharSequenceArrayList("decompress_queue", pathArray);
        }
    }

    @Override
    public final void onWizardUpdated(final Page wizard) {
        // Reacts only to this fragment's own page, compared by identity. The visibility checks
        // switch views only when the completion state and the current display disagree.
        if (wizard == page) {
            if (page.isCompleted() && listView.getVisibility() != View.GONE) {
                listView.setVisibility(View.GONE);
                libraryImage.setVisibility(View.VISIBLE);
            } else if (!page.isCompleted() && listView.getVisibility() == View.GONE) {
                listView.setVisibility(View.VISIBLE);
                libraryImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onWizardPageSelected(final Page wizard) {
        // Here pages are matched by key, and the one-second delayed start runs only while this
        // page is not complete.
        if (wizard.getKey().equals(page.getKey())) {
            if (!page.isCompleted()) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        decompressNext();
                    }
                }, 1000);
            }
        }
    }


    public final void decompressNext() {
        // The first call copies every listed file into the queue; later calls reuse that same
        // queue.
        if (decompressQueue == null) {
            decompressQueue = new LinkedList<>(mibFiles);
        }

        // An empty queue, including one that never had a valid file, marks the page done.
        if (decompressQueue.isEmpty()) {
            page.getData().putBoolean("done", true);
            page.notifyDataChanged();
        } else {
            // peek leaves the file in the queue; onEventMainThread removes it when it succeeds.
            final MibFile mibFile = decompressQueue.peek();
            Logger.info("import", "Starting decompress for: " + mibFile.path);
            if (decompressor == null) {
                decompressor = new MibDecompressor(getActivity());
                // ImportWizardDecompressEvent is the event type onEventMainThread handles, and the
                // decompressor is given that class.
                decompressor.eventClass = ImportWizardDecompressEvent.class;
            }
            // The target is the issues directory plus the file's base name, so "A.mib" unpacks to
            // issuesDir + "A".
            decompressor.decompress(mibFile.path, ServicePlusManager.INSTANCE.issuesDir + mibFile.path.subSequence(mibFile.path.lastIndexOf(File.separator) + 1, mibFile.path.length() - 4), false);
        }
    }

    /**
     * EventBus calls this on the main thread. A start event sets the total, a plain progress event
     * updates the count, and a done event either advances the queue or cleans up.
     */
    public void onEventMainThread(final ImportWizardDecompressEvent event) {
        if (isDetached()) {
            return;
        }
        DecompressProgress progress = progressByPath.get(event.mMIBPath);
        if (progress == null) {
            progress = new DecompressProgress(this);
            progressByPath.put(event.mMIBPath, progress);
        }
        if (event.isStarted) {
            progress.progress = 0;
            progress.max = event.mNumOfEntries;
        } else if (event.isDone){
            // On failure the partial output directory is deleted and the count is reset. The file
            // stays at the head of the queue, and nothing schedules a next step here.
            if (!event.result) {
                Logger.info(TAG, "Unable to decompress " + event.mMIBPath);
                final File mibDir = new File(event.mDecompressPath);
                if (mibDir.exists()) {
                    CommonUtils.deleteRecursively(mibDir);
                }
                progress.progress = 0;
            } else {
                progress.progress = progress.max;
                // Removes the head, which is the file decompressNext passed to the decompressor.
                decompressQueue.remove();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed step is skipped if the page was detached or lost its
                        // activity during the wait.
                        if (isDetached() || getActivity() == null) {
                            return;
                        }
                        decompressNext();
                    }
                }, 1000);  // Wait one second before starting the next file
            }
        } else {
            progress.progress = event.mProgress;
        }

        // Update listview with new progress
        listView.invalidateViews();
    }
}
