/*
 * Process-wide singleton that keeps the product list in step with the library service and the
 * issue folders on disk. It reacts to EventBus events: a finished init scans the folders and
 * fetches the app config, a finished config refreshes the library and schedules up to five retries
 * on failure, and a finished library recomputes new-issue badges and deletes expired issues. It
 * talks to a bound service through Messengers: replies arrive on IssueMessageHandler, and expiries
 * and removals are sent out while a connection exists. Downloads, purchases and decompress
 * progress update the ProductInfo states held in the shared ProductCollection.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.applib.ui.NetworkUtils;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.IssueListener;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.ServicePlusSubscriptionsListener;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetLibraryCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusInitCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.whitelabelapplication.events.ImportWizardDecompressEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.ProductPurchasedEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.RemoveBadgeEvent;
import com.serendipity.voguethailand.R;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;

public class IssueManager {

    static final String TAG = IssueManager.class.getSimpleName();
    private static volatile IssueManager instance;
    /**
     * Static, so it counts every config-fetch failure since the last success; it stops at 5 and
     * returns to 0 when a fetch succeeds.
     */
    private static int retryCount = 0;
    /**
     * Fetches the app config again; it is posted with a one-minute delay after a failed fetch.
     */
    private final Runnable retryRunnable;
    /**
     * Bound to the main looper; retries, toasts and onDoneParsingLibrary are posted through it
     * from whatever thread an event arrives on.
     */
    private final Handler mainHandler;

    /**
     * Used for preferences, resources and toasts; it must be set before any handler here runs, as
     * none of them checks it for null.
     */
    Context context;
    /**
     * A single-thread executor, so tasks handed to it run one at a time in submission order.
     */
    final Executor executor;
    /**
     * Sent to the service as the replyTo of the first message, so the service's replies reach
     * IssueMessageHandler.
     */
    final Messenger replyMessenger = new Messenger(new IssueMessageHandler(this));
    /**
     * Once bound, sends a message with code 1 carrying replyMessenger so the service knows where
     * to reply; serviceBound is set after that attempt even if the send fails.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            serviceMessenger = new Messenger(service);
            Message msg = Message.obtain(null, 1);
            msg.replyTo = replyMessenger;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                // whoops. this is not actually expected to happen.
            }
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // After a disconnect serviceMessenger is null, and later sends through it in
            // removeExpiredProducts and handleDownloadedProduct are skipped.
            serviceMessenger = null;
            serviceBound = false;
        }
    };
    Messenger serviceMessenger;
    boolean serviceBound;
    /**
     * startDownload queues nothing while this is false, which is its default.
     */
    boolean downloadsEnabled;
    final IssueListener serviceListener;
    final ServicePlusSubscriptionsListener appConfigListener;
    final ServicePlusSubscriptionsListener libraryListener;
    /**
     * Shared product list; the service listeners, the message handler and the event handlers all
     * read and change it.
     */
    final public ProductCollection products;

    private IssueManager() {
        // Registration happens once, when getInstance first builds the singleton, so events posted
        // before that first call are not received here.
        EventBus.getDefault().register(this);

        mainHandler = new Handler(Looper.getMainLooper());
        products = new ProductCollection();
        executor = Executors.newSingleThreadExecutor();
        // The split-out listeners: issues go to ProcessIssuesTask, available subscriptions to
        // ProcessSubscriptionsTask and owned subscriptions to VerifyOwnedSubscriptionsTask.
        serviceListener = new IssuesLoadListener(this);
        appConfigListener = new SubscriptionsListener(this);
        libraryListener = new OwnedSubscriptionsListener(this);
        retryRunnable = new Runnable() {
            public void run() {
                ServicePlusManager.INSTANCE.fetchAppConfig();
            }
        };
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the lock keeps two threads from building two managers.
     */
    public static IssueManager getInstance() {
        if (instance == null) {
            synchronized (IssueManager.class) {
                if (instance == null) {
                    instance = new IssueManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new list holding the products whose productType is 1; changing the list leaves the
     * collection as it is.
     */
    public final List<ProductInfo> getPurchasedProducts() {
        List<ProductInfo> array = new ArrayList<ProductInfo>();
        for (ProductInfo product : products) {
            if (product.productType == 1) {
                array.add(product);
            }
        }
        return array;
    }

    /**
     * Returns null when no library is loaded, when it has no featured content, or when the
     * featured id and type match no product.
     */
    public final ProductInfo getFeaturedProduct() {
        Library library = ServicePlusManager.INSTANCE.library;
        ProductInfo product = null;
        if (library != null && library.hasFeaturedContent()) {
            product = products
                    .findByIdAndType(library.getFeaturedContentId(),
                            ProductInfo.parseType(library.getFeaturedContentType()));
        }
        return product;
    }

    /**
     * The config fetch starts only if init succeeded, but expiry removal and the disk scan run
     * either way. Only subfolders that contain an export.xml file become products, for example
     * issuesDir/1234/export.xml, and nothing is added when none qualifies.
     */
    public void onEvent(ServicePlusInitCompleteEvent event) {

        if (event.success) {
            ServicePlusManager.INSTANCE.fetchAppConfig();
        }

        Library library = ServicePlusManager.INSTANCE.library;
        if (library != null) {
            removeExpiredProducts(library);
        }

        File[] files = listIssueFiles();

        List<ProductInfo> set = null;
        if (files != null && files.length > 0) {
            set = new ArrayList<ProductInfo>();
            for (File dir : files) {
                File exportXml = new File(dir.getAbsolutePath() + File.separator + "export.xml");
                if (exportXml.exists() && exportXml.isFile()) {
                    set.add(new ProductInfo(dir));
                }
            }
        }
        if (set != null && !set.isEmpty()) {
            products.addAllProducts(set);
        }
    }

    /**
     * Deletes the folders of expired products whose expiry time has passed. For each one it resets
     * the download state, clears the saved open issue if it points there and tells the service
     * with code 4, then shows one toast with the count. An expiry date that fails to parse skips
     * only that product.
     */
    private void removeExpiredProducts(Library library) {
        int expiredItems = 0;
        if (library != null && library.getExpiredProducts() != null) {
            for (long i : library.getExpiredProducts()) {

                File expired = new File(
                        ServicePlusManager.INSTANCE.issuesDir + String.valueOf(i));
                if (expired.exists()) {
                    try {
                        String date = library.getExpiredProductExpiryDate(i);
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        long dateTime = dateFormat.parse(date).getTime();
                        long deviceTime = System.currentTimeMillis();
                        // A negative difference means the expiry instant, read as UTC, lies before
                        // the device clock; a product that expires later keeps its folder until a
                        // later call.
                        long difference = dateTime - deviceTime;
                        if (difference < 0) {
                            // The stored open issue is compared by absolute path, so it never
                            // points at the folder deleted below.
                            final SharedPreferences sharedPref = context
                                    .getSharedPreferences("com.alvavex.svenbenny.mibkit.ContentFragment",
                                            Context.MODE_PRIVATE);
                            String openIssue = sharedPref.getString("issue", null);
                            if (expired.getAbsolutePath().equals(openIssue)) {
                                sharedPref.edit().remove("issue").apply();
                            }
                            ProductInfo product = products.findByIdAndType(i, 0);
                            if (product == null) {
                                // Not loaded yet: the stored state is reset all the same.
                                product = new ProductInfo(context);
                                product.issueId = i;
                            }
                            product.setDownloadState(0);
                            Message sendMessage = Message.obtain(null, 4);
                            Bundle bundle = new Bundle();
                            bundle.putString("issueID",
                                    ServicePlusManager.INSTANCE.issuesDir +
                                            String.valueOf(i));
                            sendMessage.setData(bundle);
                            if (serviceMessenger != null) {
                                try {
                                    serviceMessenger.send(sendMessage);
                                } catch (RemoteException e) {
                                }
                            }
                            FileUtils.deleteQuietly(expired);
                            expiredItems++;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        continue;
                    }
                }
            }
            // One expired item uses the singular string; two or more fill the plural format with
            // the count, so 3 expired items put 3 into the message.
            if (expiredItems > 0) {
                String message = "";
                if (expiredItems == 1) {
                    message = context.getResources().getString(
                            R.string.expired_issues_dialog_message_sing);
                } else {
                    message = String.format(context.getResources().getString(
                                    R.string.expired_issues_dialog_message_plur),
                            expiredItems);
                }
                final String text = message;
                // Runs on an EventBus background thread after a library load; toasts need a looper.
                mainHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(context, text, Toast.LENGTH_LONG)
                                .show();
                    }
                });
            }
        }
    }

    /**
     * Handles the end of a config fetch; after a failure, retrying and the network check only
     * happen when no current config exists.
     */
    public void onEvent(ServicePlusGetAppConfigCompleteEvent event) {

        // The library is refreshed after both a failure and a success, so a stale config still
        // leads to a library load.
        if (!event.success) {
            AppConfig appConfig = ServicePlusManager.INSTANCE.appConfig;
            if (appConfig == null || !appConfig.isUpToDate()) {
                showToast(R.string.unable_to_fetch_appconfig);
                if (event.exception != null)
                    event.exception.printStackTrace();

                // With a network, one retry is scheduled 60000 ms later for each of the first five
                // failures; without one, a NetworkConnectivityEvent asks for the connectivity
                // receiver to start, and a later event with hasConnection refetches in the handler
                // below.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (retryCount < 5) {
                        retryCount++;
                        mainHandler.postDelayed(retryRunnable, 1000 * 60);
                    }
                } else {
                    NetworkConnectivityEvent networkEvent = new NetworkConnectivityEvent();
                    networkEvent.startBroadcastReceiver = true;
                    EventBus.getDefault().post(networkEvent);
                }
            }

            ServicePlusManager.INSTANCE.refreshLibrary();
        } else {
            retryCount = 0;

            ServicePlusManager.INSTANCE.refreshLibrary();

            if (BillingManager.getInstance().isBillingAvailable()) {
                BillingManager.getInstance().syncLibrary();
            }
        }
    }

    /**
     * Skipped when the context has no resources; otherwise the toast is shown from the main
     * thread.
     */
    private void showToast(final int id) {
        if (context.getResources() != null) {
            // Toasts need a looper, and the library handler runs on an EventBus background thread.
            mainHandler.post(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(context, id,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }
    }

    /**
     * Refetches only when a connection is reported and the config is missing or stale.
     */
    public void onEvent(NetworkConnectivityEvent event) {
        if (event.hasConnection) {
            if (ServicePlusManager.INSTANCE.appConfig == null
                    || !ServicePlusManager.INSTANCE.appConfig.isUpToDate()) {
                ServicePlusManager.INSTANCE.fetchAppConfig();
            }
        }
    }

    /**
     * Runs on an EventBus background thread, so the collection update at the end is posted to the
     * main handler.
     */
    public void onEventAsync(ServicePlusGetLibraryCompleteEvent event) {
        Library library = ServicePlusManager.INSTANCE.library;
        if (!NetworkUtils.isNetworkAvailable(context) && (library == null || !library.isUpToDate())) {
            NetworkConnectivityEvent networkEvent = new NetworkConnectivityEvent();
            networkEvent.startBroadcastReceiver = true;
            EventBus.getDefault().post(networkEvent);
        }

        // The failure toast appears only when there is no library at all, the error is not an
        // IllegalStateException, and a config was already received.
        if (!event.success && library == null) {
            if (event.exception != null)
                event.exception.printStackTrace();
            if (!(event.exception instanceof IllegalStateException)
                    && ServicePlusManager.INSTANCE.appConfigReceived)
                showToast(R.string.unable_to_fetch_library);
        }

        if(library != null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences("Badge New", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            SharedPreferences firstStart = context.getSharedPreferences("firstStart", Context.MODE_PRIVATE);
            int maxBadges = 5;
            // The first start allows one badge and later loads allow five. Ids stored as false are
            // skipped, so a dismissed badge stays off, and ids never seen count as true. For
            // example, with six unseen ids on a later load, the first five stay true, the sixth is
            // stored false, and Badge Count becomes 5.
            if (firstStart.getBoolean("firstStart", true)) {
                firstStart.edit().putBoolean("firstStart", false).commit();
                maxBadges = 1;
            }
            int badgeCounter = 0;
            List<Long> issueIds = library.getAvailableIssues();
            for (long i : issueIds) {
                if (sharedPrefs.getBoolean(String.valueOf(i), true)) {
                    if (badgeCounter < maxBadges) {
                        editor.putBoolean(String.valueOf(String.valueOf(i)), true);
                        badgeCounter++;
                    } else {
                        editor.putBoolean(String.valueOf(String.valueOf(i)), false);
                    }
                }
            }
            // Badge Count is overwritten with this run's count; each RemoveBadgeEvent then lowers
            // it by one.
            editor.putInt("Badge Count", badgeCounter);
            editor.commit();
            removeExpiredProducts(library);
            mainHandler.post(new Runnable() {
                public void run() {
                    products.onDoneParsingLibrary();
                }
            });
        }
    }

    /**
     * Turns off the product's badge flag and lowers Badge Count by one, never below zero.
     */
    public void onEvent(RemoveBadgeEvent event) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("Badge New", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(String.valueOf(event.product.issueId), false);
        int badgeCount = sharedPrefs.getInt("Badge Count", 0);
        if(badgeCount > 0) {
            badgeCount--;
            editor.putInt("Badge Count", badgeCount);
        }
        editor.apply();
    }

    /**
     * Removes a downloaded issue from the device. A product with verticals is dropped from the
     * collection, and any other product is reset to state 1. The page-read reset and the folder
     * deletion each run on their own thread, and the service is sent code 6 with isAvailable
     * false.
     */
    public final void handleDownloadedProduct(ProductInfo product) {
        // A cancelled download has no folder yet: the product only goes back to downloadable.
        if (product.downloadState == 2) {
            product.setDownloadState(1);
        }
        // Nothing more happens without a stored folder path or when the folder is already gone.
        if (!TextUtils.isEmpty(product.directoryPath)) {
            final File dir = new File(product.directoryPath);
            if (dir.exists()) {
                if (!product.hasVerticals) {
                    product.setDownloadState(1);
                } else {
                    products.removeProduct(product);
                }

                new Thread() {
                    public void run() {
                        ServicePlusManager.INSTANCE.resetPageReadCount(dir);
                    }
                }.start();
                // The issue is removed from the device: its folder is deleted.
                new DeleteFileThread(this, dir).start();

                Message msg = Message.obtain();
                msg.what = 6;
                Bundle data = new Bundle();
                data.putString("issueID", dir.getAbsolutePath());
                data.putBoolean("isAvailable", false);
                msg.setData(data);
                if (serviceMessenger != null) {
                    try {
                        serviceMessenger.send(msg);
                    } catch (RemoteException e) {
                    }
                }
                // Clearing the path before the commit means a second call stops at the check above
                // and does not delete or notify again.
                product.directoryPath = null;
                products.commit();
            }
        }
    }

    /**
     * A null product is ignored; the purchase result comes back through PurchaseResultListener.
     */
    public void onEventMainThread(PurchaseProductEvent event) {
        if (event.mProduct != null) {
            BillingManager.getInstance().purchase(event.mProduct, new PurchaseResultListener(this));
        }
    }

    /**
     * Only result 1 with a product counts. A type 1 purchase reloads the library; a type 0
     * purchase marks the matching product available and flags the library as not up to date.
     */
    public void onEventMainThread(ProductPurchasedEvent event) {
        if (event.mResult != 1 || event.mProduct == null)
            return;
        if (event.mProduct.productType == 1) {
            ServicePlusManager.INSTANCE.loadLibrary(true);
        } else if (event.mProduct.productType == 0) {
            ProductInfo product = products.findByIdAndType(event.mProduct.issueId,
                    event.mProduct.productType);
            if (product != null) {
                product.markAvailable(true);
            }
            Library library = ServicePlusManager.INSTANCE.library;
            if (library != null) {
                library.setUpToDate(false);
            }
        }
    }

    /**
     * The id comes from the archive's file name: the last path segment minus its last four
     * characters, cut at the last hyphen. For example, /x/1234-2.mib gives 1234-2 and then 1234,
     * and a name that does not parse as a number drops the event.
     */
    public void onEvent(DecompressEvent event) {
        String favoriteId = event.mMIBPath.substring(event.mMIBPath.lastIndexOf(File.separator) + 1,
                event.mMIBPath.length() - 4);
        int index = favoriteId.lastIndexOf("-");
        if (index != -1) {
            int endIndex = index;
            favoriteId = favoriteId.substring(0, endIndex);
        }
        long id;
        try {
            id = Long.valueOf(favoriteId);
        } catch (NumberFormatException e) {
            return;
        }

        // Unknown ids are ignored, except for a finished import-wizard event, which builds the
        // product from the decompress path below.
        ProductInfo product = products.findByIdAndType(id, 0);
        if (product == null && !(event.isDone
                && event.getClass().equals(ImportWizardDecompressEvent.class))) {
            return;
        }
        if (event.isStarted) {
            // State 4 marks a decompress in progress; the target path is kept for
            // handleDownloadedProduct.
            product.setDownloadState(4);
            product.setPageSize(event.mProgress, event.mNumOfEntries);
            product.directoryPath = event.mDecompressPath;
        } else if (event.isDone) {
            if (TextUtils.isDigitsOnly(favoriteId) || !event.getClass().equals(DecompressEvent.class)) {
                if (event.getClass().equals(ImportWizardDecompressEvent.class) && products.findByIdAndType(id, 0) == null) {
                    product = new ProductInfo(new File(event.mDecompressPath));
                    products.toggleProduct(product);
                }
                // A successful decompression sets state 3 and a failed one 99; the commit then
                // saves the change.
                product.setDownloadState(event.result ? 3 : 99);
                products.commit();
            }
        } else {
            product.setPageSize(event.mProgress, event.mNumOfEntries);
        }
    }

    /**
     * Marks an issue as read by removing its last path segment from UnreadIssues; for example, the
     * path /x/1234 removes the key 1234.
     */
    public void onEvent(LoadNewMIBEvent event) {
        String key = event.mMIBPath.substring(event.mMIBPath.lastIndexOf(File.separator) + 1);
        SharedPreferences unreadIssues = context
                .getSharedPreferences("UnreadIssues", Context.MODE_PRIVATE);
        SharedPreferences.Editor issuesEditor = unreadIssues.edit();
        issuesEditor.remove(key);
        issuesEditor.apply();
    }

    /**
     * Returns null when the service is not initialized or issuesDir is not a directory; otherwise
     * returns the subfolders, skipping names that start with a dot.
     */
    private static File[] listIssueFiles() {
        File[] files = null;
        if (ServicePlusManager.INSTANCE.initialized) {
            File magsRoot = new File(ServicePlusManager.INSTANCE.issuesDir);
            if (magsRoot.exists() && magsRoot.isDirectory()) {
                files = magsRoot.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isDirectory() && !pathname.getName().startsWith(".");
                    }
                });
            }
        }
        return files;
    }

    /**
     * Builds one product per issue folder. It reuses an existing type 0 product found by numeric
     * folder name, then one found by absolute path, and only then creates a new product from the
     * folder. A folder name that is not a number is logged and falls through to the path lookup,
     * and the method returns null when there is no folder list.
     */
    public final Collection<ProductInfo> getAllProducts() {
        File[] files = listIssueFiles();
        if (files != null) {
            Collection<ProductInfo> issues = new ArrayList<ProductInfo>(files.length);

            for (File file : files) {
                ProductInfo product = null;
                try {
                    product = products.findByIdAndType(Long.valueOf(file.getName()), 0);
                } catch (NumberFormatException e) {
                    Logger.e(TAG,  e.toString());
                }

                if (product == null && (product = products.findByKey(file.getAbsolutePath())) == null) {
                    product = new ProductInfo(file);
                }

                issues.add(product);
            }

            return issues;
        }

        return null;
    }

    /**
     * Android's Filter applies the query asynchronously, so the collection changes after this call
     * returns.
     */
    public final void filterProducts(CharSequence query) {
        products.getFilter().filter(query);
    }

    /**
     * Ids of zero or less are ignored; every product with the id, whatever its type, is passed to
     * startDownload.
     */
    public final void downloadById(long id) {
        if (id > 0) {
            for (ProductInfo product : products) {
                if (product.issueId == id) {
                    startDownload(product);
                }
            }
        }
    }

    /**
     * Queues a download, stores the returned queue id and moves the product to state 2. Nothing
     * happens while downloads are disabled or the product has verticals. If queueing throws
     * IllegalStateException, a toast is shown and the state is left as it was.
     */
    public final void startDownload(ProductInfo product) {
        if (downloadsEnabled && !product.hasVerticals) {
            long queueId;
            try {
                queueId = ServicePlusManager.INSTANCE.queueDownload(product.extra,
                        product.issueId, product.title);
            } catch (IllegalStateException e) {
                Toast toast = Toast.makeText(context, R.string.unable_to_start_download, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
            product.downloadId = queueId;
            product.setDownloadState(2);
        }
    }
}
