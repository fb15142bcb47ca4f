package com.alvavex.svenbenny.serviceplus;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusBaseEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetLibraryCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusInitCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import cz.msebera.android.httpclient.Header;
import de.greenrobot.event.EventBus;

/**
 * Responsible for handling all of the file reading/writing/network for the ServicePlus API.
 *
 */
public class ServicePlusManager {

    /**
     * Single shared instance; the private constructor keeps any other instance from being made, so
     * all callers share one set of flags, caches and HTTP settings.
     */
    public static final ServicePlusManager INSTANCE = new ServicePlusManager();
    static final String TAG = ServicePlusManager.class.getSimpleName();

    /**
     * Shared by every read and write of the cache files and by parsing of every response; it
     * ignores unknown JSON properties, so extra server fields do not fail parsing.
     */
    final ObjectMapper mapper; // Object Mapper.
    public DownloadManager downloadManager; // Download Manager.

    public String issuesDir; // Directory for my downloaded issues.
    public String cacheDir; // Directory for cache data.
    private String singleIssueDir; // Directory for a single downloaded issue.
    public AppConfig appConfig;
    public String clientKey;
    public String baseUrl;
    public String sessionToken;
    /**
     * Set before the library request starts and cleared in every completion path; while it is
     * true, loadLibrary returns at once without posting any event.
     */
    boolean libraryRequestPending = false;
    boolean configRequestPending = false; // flag for config progress.
    public boolean initialized; // flag for initialized.
    public Library library;

    public String userAgent;
    public Context context;

    /**
     * Becomes true after the first config response, whether it succeeded or failed. Issue,
     * subscription, library, download and purchase calls check this flag before making network
     * requests.
     */
    public boolean appConfigReceived = false;  // flag set to true once first AppConfig-request result is received.

    final AsyncHttpClient httpHelper = new AsyncHttpClient(); // HTTP helper class.

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Error Catcher
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static void postFailedEvent(ServicePlusBaseEvent evt) {
        // A null event is dropped without posting; otherwise the event is marked failed before it
        // is posted on the event bus.
        if (evt != null) {
            evt.success = false;
            EventBus.getDefault().post(evt);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Message Sender
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private static void postSuccessEvent(ServicePlusBaseEvent evt) {
        // Same as the failure path, but the event is marked successful before posting.
        if (evt != null) {
            evt.success = true;
            EventBus.getDefault().post(evt);
        }
    }

    private ServicePlusManager() {
        mapper = new ObjectMapper();
        // Unknown fields in cached files or responses are ignored instead of throwing, so
        // readIssue, readLibrary and readAppConfig do not return null on extra fields.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // 30 second timeout for all HTTP requests.
        httpHelper.setTimeout(1000 * 30);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Initialization
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Initializes the ServicePlusManager.  The client must call this before using any other methods.
     * Uses the application context of the given context.
     */
    public final void initialize(final Context context, final String appGroupIdentifier,
                                 final String clientKey, final String deviceUniqueId, final String deviceNameDescription,
                                 final String baseUrl) {
        // Later calls are ignored entirely. The context, directories, user agent and token from
        // the first call stay in place, and no second init event is posted.
        if (!initialized) {

            // The application context is kept so this process-wide singleton does not hold on to
            // an activity.
            this.context = context.getApplicationContext();

            // Get download manager.
            downloadManager = (DownloadManager) this.context.getSystemService(context.DOWNLOAD_SERVICE);

            // create my issues folder and cache folder if not exists.
            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                // Uses the external files directory only while the storage is mounted; otherwise
                // internal storage is used. Each path ends with a separator so file names can be
                // appended directly.
                issuesDir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) + "/my_issues"+File.separator;
                cacheDir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) + "/cache"+File.separator;
                singleIssueDir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS) + "/my_single_issue"+File.separator;
            } else {
                // Store files into internal storage.
                issuesDir = this.context.getFilesDir() + "/my_issues"+File.separator;
                cacheDir = this.context.getFilesDir() + "/cache"+File.separator;
                singleIssueDir = this.context.getFilesDir() + "/my_single_issue"+File.separator;
            }

			// Only the issues and cache folders are created here. Every cache file path is built
			// from cacheDir, so this folder must exist before any save runs.
			File fIssuesdir = new File(issuesDir);
			if (!fIssuesdir.exists()) {fIssuesdir.mkdirs();}
			File fIssueCachedir = new File(cacheDir);
			if (!fIssueCachedir.exists()) {fIssueCachedir.mkdirs();}

            // Save CustomerKey and BaseURL to fields.
            this.clientKey = clientKey;
            this.baseUrl = baseUrl;

            // User-Agent assemble.
            String appVersion = getAppVersion();
            String locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
            StringBuilder userAgent = new StringBuilder();
            userAgent.append(appGroupIdentifier).append(' ');
            userAgent.append(appVersion).append(" ").append("(");

            // Device info
            DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
            // Width is the long edge and height the short edge in either orientation. For example,
            // a 1080x1920 portrait screen is reported as 1920x1080.
            int rotation = this.context.getResources().getConfiguration().orientation;
            int width = rotation == Configuration.ORIENTATION_LANDSCAPE ? metrics.widthPixels : metrics.heightPixels;
            int height = rotation == Configuration.ORIENTATION_LANDSCAPE ? metrics.heightPixels : metrics.widthPixels;
            userAgent.append(deviceNameDescription).append(' ').append(width).append('x').append(height).append(' ');
            userAgent.append((int) metrics.xdpi).append("ppi;");

            // OS info
            userAgent.append(" Android ").append(Build.VERSION.RELEASE).append("; ");

            // Localization info (language_country)
            userAgent.append(locale).append("; ");

            // Application info
            userAgent.append(appGroupIdentifier).append("; ");
            userAgent.append(appVersion).append("; ");

            // Device identifier info
            userAgent.append(getDeviceId()).append("; ");

            // Plug-in agent string
            userAgent.append(deviceUniqueId).append(')');

            // The string has the form "<group> <version> (<device> <w>x<h> <ppi>ppi; Android
            // <release>; <lang_country>; <group>; <version>; <hashed id>; <unique id>)".
            // getDeviceId may return null, in which case the text "null" is appended.
            this.userAgent = userAgent.toString();

            // Set the User-Agent while initializing for ServicePlusManager.
            httpHelper.setUserAgent(this.userAgent);

            // Read library and sessionToken from hard disk.
            library = readLibrary();
            // The token is read from the same preferences name and key that setSessionToken writes
            // to, so a saved token survives app restarts.
            SharedPreferences settings = this.context.getSharedPreferences("Session_token_pref", 0);
            sessionToken = settings.getString("Session_token_pref", null);

            // The flag is set before the init event is posted, so listeners for that event can
            // call the other methods without getting IllegalStateException.
            initialized = true;

            // Initialize stuff complete. It cast event of ServicePlusInitCompleteEvent.
            postSuccessEvent(new ServicePlusInitCompleteEvent());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // App Config
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Asynchronously fetches the AppConfig settings and stores them.
     */
    public final void fetchAppConfig() {
        if (!initialized) {
            throw new IllegalStateException("ServicePlusManager has not been initialized");
        }
        // Already in progress of getting the config.
        if (configRequestPending) {
            return;
        }

        // With no token, the query parameter is sent empty ("?session_token="); the token is not
        // left out.
        String session_token = "";
        if (sessionToken != null) {
            session_token = sessionToken;
        }

        final String requestUrl = baseUrl + "v5/config" + "?session_token=" + session_token;

        // Set before the cached read and the posting, so a second call made before the response
        // arrives returns at once.
        configRequestPending = true;

        // A cached config is posted first with the flag true, and the network result follows later
        // as a second event.
        if (appConfig == null) {
            // Get appconfig from cache.
            appConfig = readAppConfig();

            if (appConfig != null) {
                // App config read from cache
                ServicePlusManager.postSuccessEvent(new ServicePlusGetAppConfigCompleteEvent(true));
            }
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Set again inside the runnable, so it also holds when the runnable was posted
                // from a background thread.
                configRequestPending = true;

                httpHelper.get(requestUrl, null, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        configRequestPending = false;
                        AppConfig fetchedConfig = null;
                        try {
                            // Cache the received AppConfig.
                            saveAppConfig(mapper.readTree(response));
                            // The config is reloaded from the file that was just written.
                            fetchedConfig = readAppConfig();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Set on both success and failure. Other endpoints only need a config
                        // response, not a usable config.
                        appConfigReceived = true;

                        // A body that gives no config keeps the config in memory and posts a
                        // failure event.
                        if (fetchedConfig == null){
                            IllegalStateException error = new IllegalStateException("Error downloading appConfig.");
                            ServicePlusManager.postFailedEvent(new ServicePlusGetAppConfigCompleteEvent(error));
                        }else {
                            appConfig = fetchedConfig;
                            appConfig.setUpToDate(true);
                            // Get remote AppConfig succeeded.
                            ServicePlusManager.postSuccessEvent(new ServicePlusGetAppConfigCompleteEvent(false));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                        configRequestPending = false;
                        appConfigReceived = true;
                        // A cached config stays in use; the event tells whether it is out of date.
                        if (appConfig != null) {
                            ServicePlusManager.postFailedEvent(new ServicePlusGetAppConfigCompleteEvent(new Exception(e), !appConfig.isUpToDate()));
                        } else {
                            ServicePlusManager.postFailedEvent(new ServicePlusGetAppConfigCompleteEvent(new Exception(e)));
                        }
                    }
                });

            }
        };

        // The HTTP call is always started on the main thread, whether it runs directly or is
        // posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // already on main thread, run directly
            runnable.run();
        } else {
            // not on main thread, post to message looper queue
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Session Token
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Sets the session token to send with other service calls.
     */
    public final void setSessionToken(String token) {
        // The in-memory token changes even before initialize runs. It is persisted only when a
        // context is already present.
        sessionToken = token;

        // SessionToken Saved to SharedPreferences.
        if (context != null) {
            SharedPreferences settings = context.getSharedPreferences("Session_token_pref", 0);
            settings.edit().putString("Session_token_pref", token).apply();
        }

        // The cached library depends on the session token, so delete it.
        File f = getLibraryFile();
        if (f != null && f.exists()) {
            Boolean deleteResult = f.delete();
            System.out.println("DeleteResult: " + deleteResult);
        }

    }

    /**
     * Keeps the current session token across app starts (true), or leaves it for this run only
     * by removing the saved copy (false).
     */
    public final void persistSession(boolean persist) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Session_token_pref", 0).edit();
        if (persist) {
            editor.putString("Session_token_pref", sessionToken);
        } else {
            editor.remove("Session_token_pref");
        }
        editor.commit();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Device Identification
    ////////////////////////////////////////////////////////////////////////////////////////////////

    //////////
    // App Version Detection
    //////////
    private String getAppVersion() {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getApplicationInfo().packageName;
        String version;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to "0.1" when the package lookup fails; this value then goes into the
            // User-Agent.
            version = "0.1";
        }
        return version;
    }

    //////////
    // Device ID Hashing
    //////////
    /**
     * Returns a UUID hashed from the device IMEI or MAC address if present, otherwise from Secure.ANDROID_ID
     */
    public final String getDeviceId() {

        // Try IMEI and MAC address, fall back to Secure.ANDROID_ID
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            // Tried in order: telephony device id, then Base64 of the Wi-Fi MAC address, then
            // ANDROID_ID. An empty result also falls through to the next source.
            String idString = null;
            try {
                idString = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                // API 29+ denies the telephony id to normal apps; the next sources are used.
            }
            if (idString == null) {
                WifiInfo info = wifiManager.getConnectionInfo();

                String macAddressString = info.getMacAddress();
                if (macAddressString != null) {
                    idString = new String(Base64.encode(macAddressString.getBytes(), 0));
                    // String.replace returns a new string, and that result is not assigned, so
                    // idString is unchanged here.
                    idString.replace(":", "");
                }
            }

            // fall back to ANDROID_ID
            if (idString == null || idString.length() == 0) {
                idString = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            if (idString != null && idString.length() > 0) {
                // We have an ID, get it as a UUID
                // This hashes our ID string
                UUID uniqueId = UUID.nameUUIDFromBytes(idString.getBytes("utf8"));
                return uniqueId.toString(); // example: "d8c1e70d-6443-307c-9c35-581ac6dede98"

            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }

        // Return null when we don't have any ID
        return null;
    }

    /**
     * Static access to the device id of the shared instance (needs initialize first).
     */
    public static class DeviceIdHelper {
        public static String getDeviceId() {
            return INSTANCE.getDeviceId();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Issue Retrieval
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Asynchronously requests the array of IDs mirroring the available issue IDs specified in the library.
     * @param listener  a listener that will be notified when Issues have been loaded locally or remotely
     */
    public final void requestIssues(final IssueListener listener) {

        // library is read after the initialized check; a library that is not loaded yet gives no
        // available issues.
        if ( !initialized ) {
            throw new IllegalStateException("ServicePlusManager has not been initialized");
        }

        if ( listener == null ) {
            throw new IllegalArgumentException("IssueRequestListener cannot be null");
        }
        final List<Long> availableIssueIds = library != null ? library.getAvailableIssues() : null;

        // With no available issues the method returns and the listener is never called.
        if ( availableIssueIds == null || availableIssueIds.size() == 0 ) {
            return;
        }

        //////////
        // Synchronously load any cached files.
        //////////

        List<ServicePlusIssue> issuesList = new ArrayList<ServicePlusIssue>();
        ArrayList<Long> filteredIssueIds = new ArrayList<Long>();

        // Only ids whose cache file was written in the last 20 minutes count as found. Stale or
        // missing ids are fetched again from the network.
        for (long availableIssueId : availableIssueIds ) {

            ServicePlusIssue issue = readIssue(availableIssueId);
            if ( issue != null ) {
                issuesList.add(issue);
                // If the files for this issue aren't up to date, we will attempt to
                // load them via the network.
                if (issue.isUpToDate()) {
                    filteredIssueIds.add(availableIssueId);
                }
            }
        }
        // Cached issues, including stale ones, are given to the listener at once; the network
        // result may call it a second time.
        if ( issuesList.size() > 0 ) {
            listener.onIssuesLoaded(issuesList);
        }

        // Get the Ids that we didn't find above
        List<Long> idsToFind = new ArrayList<Long>(availableIssueIds);
        idsToFind.removeAll(filteredIssueIds);

        if ( idsToFind.size() == 0 ) {
            return;
        }

        ////////////
        // Remote async operation if necessary
        ////////////

        // check appconfig status
        if ( !appConfigReceived ) {
            // flag that the app config has not been downloaded yet and do not proceed
            return;
        }

        // Create URL string from ids
        StringBuilder builder = new StringBuilder( baseUrl + "v5/issues" + File.separator);
        // The ids are joined with commas and the trailing comma is cut. For example, ids 5 and 7
        // give ".../v5/issues/5,7". idsToFind is known to be non-empty here, so the cut is safe.
        for (long id : idsToFind ) {
            builder.append(id).append(",");
        }
        builder.setLength(builder.length() - 1);
        final String requestUrl = builder.toString();

        // final listener
        final IssueListener finalListener = listener;
		final ServicePlusManager self = this;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                self.httpHelper.get(requestUrl, null, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {

                        try {
                            String responseString = response;
                            JsonNode root = mapper.readTree(responseString);
                            // Background work finished, now update in UI.
                            saveIssues(root);

                            List<ServicePlusIssue> fetchedIssues = new ArrayList<ServicePlusIssue>();
                            // Every available issue is re-read, so the ones just saved reach the
                            // listener together with those that were already up to date.
                            for (Long id : availableIssueIds) {
                                ServicePlusIssue fetchedIssue = readIssue(id);
                                if ( fetchedIssue != null ) {
                                    fetchedIssues.add(fetchedIssue);
                                }
                            }
                            if ( fetchedIssues.size() > 0 ) {
                                // hit the listener with all of the issues, not just the new ones.
                                // this makes it possible to update a listviews dataset with
                                // AdapterDataProvider.updateFromNotification( fetchedIssues )
                                finalListener.onIssuesLoaded(fetchedIssues);
                            }

                        } catch (JsonProcessingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                    }
                });

            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // already on main thread, run directly
            runnable.run();
            return;
        }

        // not on main thread, post to message looper queue
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Get all available subscriptions.
     */
    public final void requestAvailableSubscriptions(final ServicePlusSubscriptionsListener listener){
        // library must be non-null here, or this throws before the initialized check.
        requestSubscriptions(library.getAvailableSubscriptionProducts(), listener);
    }

    /**
     * Get all active subscriptions.
     */
    public final void requestActiveSubscriptions(final ServicePlusSubscriptionsListener listener){
        requestSubscriptions(library.getActiveSubscriptionProducts(), listener);
    }

    /**
     * Generic call to get the Subscription models list.
     */
    private void requestSubscriptions(final List<Long> ids, final ServicePlusSubscriptionsListener listener){
        if ( !initialized ) {
            throw new IllegalStateException("ServicePlusManager has not been initialized");
        }

        if ( listener == null ) {
            throw new IllegalArgumentException("IssueRequestListener cannot be null");
        }

        // With no ids the method returns and the listener is never called.
        if ( ids == null || ids.size() == 0 ) {
            return;
        }

        // The subscription data from cache.
        List<ServicePlusSubscription> subscriptionModelList = new ArrayList<>();
        ArrayList<Long> filteredIssueIds = new ArrayList<>();

        for (long id : ids ) {
            ServicePlusSubscription subscription = readSubscription(id);
            if (subscription != null) {
                subscriptionModelList.add(subscription);
                // If the datasubscription isn't up to date, call remote api.
                if (subscription.isUpToDate()) {
                    filteredIssueIds.add(id);
                }
            }
        }
        // onSuccess can fire twice: first with cached entries, then with the network result.
        if ( subscriptionModelList.size() > 0 ) {
            listener.onSuccess(subscriptionModelList);
        }

        // Get the Ids that we didn't find above
        List<Long> idsToFind = new ArrayList<>(ids);
        idsToFind.removeAll(filteredIssueIds);

        if ( idsToFind.size() == 0 ) {
            return;
        }

        // Unlike requestIssues, a missing config is reported to the listener as a failure.
        if ( !appConfigReceived ) {
            listener.onFailure();
            return;
        }

        // Create URL string from ids
        StringBuilder requestURL = new StringBuilder(baseUrl + "v5/subscription_products" + File.separator);
        for (long id : idsToFind ) {
            requestURL.append(id).append(",");
        }
        requestURL.setLength(requestURL.length() - 1);

        final String requestUrl = requestURL.toString();

        final ServicePlusSubscriptionsListener finalListener = listener;
		final ServicePlusManager self = this;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                self.httpHelper.get(requestUrl, null, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {

                        try {
                            String responseString = response;
                            JsonNode root = mapper.readTree(responseString);
                            // Background work finished, now update in UI.
                            saveSubscriptions(root);

                            List<ServicePlusSubscription> fetchedSubscriptions = new ArrayList<>();
                            // Every requested id is re-read, so the subscriptions just saved reach
                            // the listener together with those that were already up to date.
                            for (Long id : ids) {
                                ServicePlusSubscription fetchedSubscription = readSubscription(id);
                                if ( fetchedSubscription != null ) {
                                    fetchedSubscriptions.add(fetchedSubscription);
                                }
                            }
                            if ( fetchedSubscriptions.size() > 0 ) {
                                // hit the listener with all of the issues, not just the new ones.
                                // this makes it possible to update a listviews dataset with
                                // AdapterDataProvider.updateFromNotification( fetchedSubscriptions )
                                finalListener.onSuccess(fetchedSubscriptions);
                            }

                        } catch (JsonProcessingException e) {
                            e.printStackTrace();
                            finalListener.onFailure();
                        } catch (IOException e) {
                            e.printStackTrace();
                            finalListener.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                        finalListener.onFailure();
                    }
                });

            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // already on main thread, run directly
            runnable.run();
            return;
        }

        // not on main thread, post to message looper queue
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Library Retrieval
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Asynchronously requests the library.
     * Sets the library loaded event to cast ServicePlusManagerGetLibraryCompleteEvent.
     * The EventBus subscriber of the event can get the library.
     */
    public final void refreshLibrary()
    {
        // Non-forced load: it can return from the in-memory or cached library without a network
        // request.
        this.loadLibrary(false);
    }


    /**
     * Asynchronously kick off the request for the user's library.
     * Sets the library loaded event to cast ServicePlusManagerGetLibraryCompleteEvent.
     * The EventBus subscriber of the event can get the library.
     *
     * @param force    force refresh of Library
     */
    public final void loadLibrary(boolean force) {
        if ( !initialized ) {
            throw new IllegalStateException("ServicePlusManager has not been initialized");
        }

        // Already in progress of getting the library.
        if (libraryRequestPending) {
            return;
        }

        // Read the library from cache if it is not in memory and force is false.
        if (!force && library == null) {
            // Get library from cache.
            library = readLibrary();

            if (library != null) {
                // library.isUpToDate() need to judge cache time out.
                // This will check if library in memory or cache has cache time out(20 minutes)
                if (library.isUpToDate()) {
                    // library read from cache
                    postSuccessEvent(new ServicePlusGetLibraryCompleteEvent());
                    return;
                }

                // library cast event ServicePlusGetLibraryCompleteEvent.
                postSuccessEvent(new ServicePlusGetLibraryCompleteEvent(true));
            }
        }

        // The flag check comes after the cache step, so a fresh cache still works before any
        // config has been received.
        if ( !appConfigReceived ) {
            // flag that the app config has not been downloaded yet and do not proceed
            IllegalStateException error = new IllegalStateException("Must receive AppConfig before hitting any other endpoints.");
            postFailedEvent(new ServicePlusGetLibraryCompleteEvent(error));
            return;
        }

        libraryRequestPending = true;

        // The token is added to the URL only when one is set.
        String requestUrl = baseUrl + "v5/library" + (sessionToken != null ? "?session_token=" + sessionToken : "");

        final String finalRequestUrl = requestUrl;
		final ServicePlusManager self = this;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                self.httpHelper.get(finalRequestUrl, null, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {

                        try {
                            String responseString = response;
                            JsonNode root = mapper.readTree(responseString);
                            // Background work finished, now update in UI.
                            saveLibrary(root);

                            // Only the expiry_dates node is stored, replacing any earlier value;
                            // readLibrary merges it into a library that comes without one.
                            JsonNode expiryDates = root.get("expiry_dates");
                            if (expiryDates != null && !expiryDates.isNull()) {
                                ObjectNode stored = mapper.createObjectNode();
                                stored.set("expiry_dates", expiryDates);
                                context.getSharedPreferences("Expired_issues_pref", 0).edit()
                                        .putString("Expired_issues_key", stored.toString()).apply();
                            }

                            // successfully requested the library. update flags
                            libraryRequestPending = false;
                            // re-read the library from cache.
                            Library fetchedLibrary = readLibrary();
                            // A body that gives no library keeps the library in memory.
                            if (fetchedLibrary == null) {
                                postFailedEvent(new ServicePlusGetLibraryCompleteEvent(new Exception("Error downloading library.")));
                                return;
                            }
                            library = fetchedLibrary;
                            // library cast event ServicePlusGetLibraryCompleteEvent.
                            postSuccessEvent(new ServicePlusGetLibraryCompleteEvent());

                        } catch (JsonProcessingException e) {
                            libraryRequestPending = false;
                            // Failures keep the library in memory.
                            postFailedEvent(new ServicePlusGetLibraryCompleteEvent(e));
                            e.printStackTrace();
                        } catch (IOException e) {
                            libraryRequestPending = false;
                            postFailedEvent(new ServicePlusGetLibraryCompleteEvent(e));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {

                        libraryRequestPending = false;
                        // A cached library stays in use; the event tells whether it is out of date.
                        if (library != null) {
                            postFailedEvent(new ServicePlusGetLibraryCompleteEvent(new Exception(e), !library.isUpToDate()));
                        } else {
                            postFailedEvent(new ServicePlusGetLibraryCompleteEvent(new Exception(e)));
                        }
                    }
                });

            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // already on main thread, run directly
            runnable.run();
            return;
        }

        // not on main thread, post to message looper queue
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Download Notification
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Queues the download of an issue's mib file in the DownloadManager, to
     * issuesDir/<issueId>.mib, and returns the download id.
     */
    public final long queueDownload(String url, long issueId, String title) {
        if (!initialized) {
            throw new IllegalStateException("ServicePlusManager has not been initialized");
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.addRequestHeader("User-Agent", userAgent);
        request.setDestinationUri(Uri.fromFile(new File(issuesDir + issueId + ".mib")));
        return downloadManager.enqueue(request);
    }

    /**
     * Forgets the reading position saved for the issue in this folder, so it opens at its first
     * page again.
     */
    public final void resetPageReadCount(File issueDir) {
        String path = issueDir.getAbsolutePath();
        context.getSharedPreferences("StartingPosition", 0).edit().remove(path).apply();
        SharedPreferences contentPrefs = context.getSharedPreferences("com.alvavex.svenbenny.mibkit.ContentFragment", 0);
        if (path.equals(contentPrefs.getString("issue", null))) {
            contentPrefs.edit().remove("vertical").apply();
        }
    }

    /**
     * Notifies ServicePlus that a download has completed.
     *
     * @param issueId                  The ID of the issue the mib belongs to.
     * @param mibsId                   The mibs ID of the downloaded mib.
     * @param downloadCompleteCallback Provides a method with which the client can get feedback on the result.
     */
    public final void notifyDownloadComplete(final long issueId, final int mibsId,
                                             final DownloadListener downloadCompleteCallback) {
        if (!initialized) {
            throw new IllegalStateException("ServicePlusManager has not been initialized");
        }

        // Unlike the other endpoints, this throws when no config has been received instead of
        // returning or posting a failure.
        if (!appConfigReceived) {
            IllegalStateException error = new IllegalStateException("Must receive AppConfig before hitting any other endpoints.");
            throw error;
        }

        String requestUrl = baseUrl + "v5/issues" + File.separator + issueId + File.separator + "mibs" + File.separator + mibsId + File.separator + "download_complete" +
                (sessionToken != null ? "?session_token=" + sessionToken : "");

        // Log the URL without the session token query.
        int queryStart = requestUrl.indexOf('?');
        Log.d(TAG, "posting Download Complete: " + (queryStart >= 0 ? requestUrl.substring(0, queryStart) : requestUrl));

        // final callback
        final DownloadListener finalCallback = downloadCompleteCallback;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
				final ServicePlusManager self = ServicePlusManager.this;
                self.httpHelper.post(requestUrl, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // A null callback is allowed; the result is then dropped.
                        if (finalCallback != null) {
                            finalCallback.onComplete();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        if (finalCallback != null) {
                            finalCallback.onFailure();
                        }

                    }
                });

            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // already on main thread, run directly
            runnable.run();
            return;
        }

        // not on main thread, post to message looper queue
        new Handler(Looper.getMainLooper()).post(runnable);

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // In-App Purchases / Payment Integration
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The URL used by this framework for performing
     * Android in-app purchase validation.
     */
    public final String getPurchasesUrl() {
        return baseUrl + "v5/purchases";
    }

    /**
     * Sends the receipt string to ServicePlus to verify a new purchase.  If ServicePlus validates
     * the receipt, it will return newly purchased resources.  Since this method is blocking and
     * should not be run on the main thread, the callback will have to use a Handler if it wishes to
     * do UI work.
     *
     * @param purchaseType          purchase type, sent with the receipt.
     * @return true if the purchase was successfully verified, false otherwise.
     */
    public final boolean verifyPurchase( String purchaseType, String receipt, String signature) {

        if ( !initialized ) {
            throw new IllegalStateException("ServicePlusManager has not been initialized");
        }


        // Returns false without any request when no config has been received.
        if ( !appConfigReceived ) {
            return false;
        }

        // Perform asynchronously in main looper.
        final String requestUrl = getPurchasesUrl();

        //Catching the InApp and add the Params
        RequestParams requestParams = new RequestParams();
        try{
            // Each value is URL-encoded here before being added to the parameters. A null receipt,
            // signature or type throws NullPointerException from URLEncoder.
            requestParams.put("google_receipt", URLEncoder.encode(receipt, "UTF-8"));
            requestParams.put("google_signature", URLEncoder.encode(signature, "UTF-8"));
            requestParams.put("purchase_type", URLEncoder.encode(purchaseType, "UTF-8"));
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }

        // The count of one is released by exactly one of the two callbacks; the one-element array
        // carries the result out of the anonymous handler.
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] inAppPurchaseStatus = {false};

		final ServicePlusManager self = this;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                self.httpHelper.post(requestUrl, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // Only 200 or 201 counts as accepted.
                        inAppPurchaseStatus[0] = statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED;
                        latch.countDown();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        inAppPurchaseStatus[0] = false;

                        latch.countDown();
                    }
                });

            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // already on main thread, run directly
            runnable.run();
        }
        else {
            // not on main thread, post to message looper queue
            new Handler(Looper.getMainLooper()).post(runnable);
        }

        try {
            // If the wait is interrupted, the method returns whatever the array holds at that
            // moment, which is false unless success already arrived.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return inAppPurchaseStatus[0];
    }

    /**
     * Blocking like verifyPurchase: returns true only when the delete request succeeds, and false
     * at once when no config has been received.
     */
    public final boolean deleteSubscription(String googleSubId){
        if ( !initialized ) {
            throw new IllegalStateException("ServicePlusManager has not been initialized");
        }

        if ( !appConfigReceived ) {
            return false;
        }

        // Perform asynchronously in main looper.
        final String requestUrl = baseUrl + "v5/purchases/delete";

        //Catching the InApp and add the Params
        RequestParams requestParams = new RequestParams("google_subscription_id", googleSubId);

        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] inAppPurchaseStatus = {false};

		final ServicePlusManager self = this;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                self.httpHelper.post(requestUrl, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // Only 200 or 201 counts as accepted.
                        inAppPurchaseStatus[0] = statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED;
                        latch.countDown();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        inAppPurchaseStatus[0] = false;

                        latch.countDown();
                    }
                });

            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // already on main thread, run directly
            runnable.run();
        }
        else {
            // not on main thread, post to message looper queue
            new Handler(Looper.getMainLooper()).post(runnable);
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return inAppPurchaseStatus[0];
    }

    /**
     * Sends a new purchase to ServicePlus for confirmation, with the same parameters as
     * verifyPurchase. The listener gets onCompleteWithSuccess(true) only for 200 or 201, and
     * onComplete when the request fails or no config has been received.
     */
    public final void confirmPurchase(final ServicePlusResultListener listener, String purchaseData,
                                      String signature, String purchaseType) {
        if ( !initialized ) {
            throw new IllegalStateException("ServicePlusManager has not been initialized");
        }

        if ( !appConfigReceived ) {
            listener.onComplete();
            return;
        }

        final String requestUrl = getPurchasesUrl();

        final RequestParams requestParams = new RequestParams();
        try{
            requestParams.put("google_receipt", URLEncoder.encode(purchaseData, "UTF-8"));
            requestParams.put("google_signature", URLEncoder.encode(signature, "UTF-8"));
            requestParams.put("purchase_type", URLEncoder.encode(purchaseType, "UTF-8"));
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            listener.onComplete();
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                httpHelper.post(requestUrl, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        listener.onCompleteWithSuccess(statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        listener.onComplete();
                    }
                });
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // already on main thread, run directly
            runnable.run();
            return;
        }

        // not on main thread, post to message looper queue
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Push Registration
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Saves the GCM registration id with ServicePlus (PUT, form parameter registration_id). Any
     * 2xx answer calls onEmpty; an error status, a failed request or a missing config calls
     * onFailure.
     */
    public final void saveGcmRegistration(String registrationId, final SubscriptionListener listener) {
        if ( !initialized ) {
            throw new IllegalStateException("ServicePlusManager has not been initialized");
        }

        if ( !appConfigReceived ) {
            listener.onFailure();
            return;
        }

        final String requestUrl = baseUrl + "v5/gcm_registration";
        final RequestParams requestParams = new RequestParams("registration_id", registrationId);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                httpHelper.put(requestUrl, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                        listener.onEmpty();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                        listener.onFailure();
                    }
                });
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // already on main thread, run directly
            runnable.run();
            return;
        }

        // not on main thread, post to message looper queue
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Local Cache - Issues
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Reads the file saved for a specific issue into an Issue object.
     *
     * @param issueId
     * @return the Issue, or null if a cached file does not exist or is invalid
     */
    private ServicePlusIssue readIssue(long issueId) {
        ServicePlusIssue issue = null;
        File f = new File(issueFilePath(issueId));
        if (!f.exists()) {
            f = null;
        }
        if (f != null && f.exists()) {
            try {
                issue = mapper.readValue(f, ServicePlusIssue.class);
                // Entitlement is set only on the returned object, not in the file, and only when
                // the library is loaded at read time.
                if ( library != null && library.getEntitlements() != null && library.getEntitlements().contains(issue.getId()) ) {
                    // If the library says we are entitled to the current issue ID, update the Entitled flag
                    // on the Java object (the json file is still not entitled, but for client's sake this will always know the correct flag
                    issue.setEntitled(true);
                }
                // The cache is fresh for 20 minutes: 1000 * 60 * 20 = 1,200,000 ms after the
                // file's last-modified time.
                if ( f.lastModified() + ( 1000 *  60 * 20 ) > System.currentTimeMillis() ) {
                    // this file is still up to date. File is valid for 20 minutes (1000 * 60 * 20)
                    issue.setUpToDate(true);
                }
            } catch (JsonProcessingException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return issue;
    }

    /**
     * Reads the file saved for a specific subscription into an Subscription object.
     *
     * @param subscriptionId
     * @return the Subscription, or null if a cached file does not exist or is invalid
     */
    private ServicePlusSubscription readSubscription(long subscriptionId) {
        ServicePlusSubscription subs = null;
        File f = new File(subscriptionFilePath(subscriptionId));
        if (!f.exists()) {
            f = null;
        }
        if (f != null && f.exists()) {
            try {
                subs = mapper.readValue(f, ServicePlusSubscription.class);
                if ( f.lastModified() + ( 1000 *  60 * 20 ) > System.currentTimeMillis() ) {
                    // this file is still up to date. File is valid for 20 minutes (1000 * 60 * 20)
                    subs.setUpToDate(true);
                }
            } catch (JsonProcessingException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return subs;
    }


    /**
     * Issues are stored as "<id>.json" and subscriptions as "<id>.sub.json" in the same cacheDir,
     * so the two kinds cannot collide.
     */
    private String issueFilePath(long issueId) {
        return cacheDir + issueId + ".json";
    }

    private String subscriptionFilePath(long subscriptionId){
        return cacheDir + subscriptionId + ".sub.json";
    }

    /**
     * Saves the issues to individual json files based on their ID.
     *
     * @param jsonNode    the JsonNode[Issue]
     */
    protected final void saveIssues(JsonNode jsonNode) {

        // for every entry in the issues list in this bundle
        for (int i = 0, l = jsonNode.size(); i < l; i++) {
            // get issue json node
            ObjectNode jsonIssue = (ObjectNode) jsonNode.get(i);
            if (jsonIssue == null) {
                continue;
            }

            // if the issue has a valid id
            int id = jsonIssue.get("id").intValue();
            if (id == 0) {
                continue;
            }
            JsonGenerator jsonGenerator = null;
            try {
                // overwrite the file for this id
                File file = new File(issueFilePath(id));
                // The old file is removed first so that createNewFile succeeds. Writing the new
                // file also resets lastModified, which restarts the 20-minute freshness window.
                FileUtils.deleteQuietly(file);
                if (file.createNewFile()) {
                    jsonGenerator = mapper.getFactory().createGenerator(file, JsonEncoding.UTF8);
                    mapper.writeTree(jsonGenerator, jsonIssue);
                }
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The generator is closed even after a failure. It stays null when createNewFile
                // returned false.
                IOUtils.closeQuietly(jsonGenerator);
            }

        }
    }


    /**
     * Saves the subscriptions to individual json files based on their ID.
     *
     * @param jsonNode    the JsonNode[Subscription]
     */
    protected final void saveSubscriptions(JsonNode jsonNode) {

        // for every entry in the subscriptions list in this bundle
        for (int i = 0, l = jsonNode.size(); i < l; i++) {
            // get subscription json node
            ObjectNode jsonIssue = (ObjectNode) jsonNode.get(i);
            if (jsonIssue == null) {
                continue;
            }

            // if the subscription has a valid id
            int id = jsonIssue.get("id").intValue();
            if (id == 0) {
                continue;
            }
            JsonGenerator jsonGenerator = null;
            try {
                // overwrite the file for this id
                File file = new File(subscriptionFilePath(id));
                FileUtils.deleteQuietly(file);
                if (file.createNewFile()) {
                    jsonGenerator = mapper.getFactory().createGenerator(file, JsonEncoding.UTF8);
                    mapper.writeTree(jsonGenerator, jsonIssue);
                }
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(jsonGenerator);
            }

        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Local Cache - Library
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private String libraryFilePath() {
        return cacheDir + "lib.json";
    }

    /**
     * Returns null when the file is missing, so callers need the null check.
     */
    private File getLibraryFile() {
        File f = new File(libraryFilePath());
        if (!f.exists()) {
            f = null;
            return f;
        } else {
            return f;
        }
    }

    /**
     * Instantiate Library from local cache.
     *
     */
    private Library readLibrary() {
        Library lib = null;
        File f = getLibraryFile();
        if (f != null && f.exists()) {
            try {
                lib = mapper.readValue(f, Library.class);
                if (f.lastModified() + (1000 * 60 * 20) > System.currentTimeMillis()) {
                    // this file is still up to date. File is valid for 20 minutes (1000 * 60 * 20)
                    lib.setUpToDate(true);
                }

                // When the server data has no expired products, the list saved under
                // "Expired_issues_pref" is merged into the object. That stored JSON must match the
                // Library fields.
                if(lib.getExpiredProducts() == null){
                    // set expired products from shared preferences
                    SharedPreferences settings = context.getSharedPreferences("Expired_issues_pref", 0);
                    String jsonExpiredIssues = settings.getString("Expired_issues_key", null);
                    if (jsonExpiredIssues != null) {
                        mapper.readerForUpdating(lib).readValue(jsonExpiredIssues);
                    }
                }

                // remove any expired products from the library
                lib = removeExpiredProducts(lib);

            } catch (JsonProcessingException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return lib;
    }

    private Library removeExpiredProducts(Library lib){
        // remove expired ids
        if (lib.getExpiredProducts() != null) {
            for (long id : lib.getExpiredProducts()) {
                long currentTime = 0;
                long expiredDate = 0;
                try {

                    // subtract expiredDate from current date in milliseconds, if negative, the subscription is expired
                    String date = lib.getExpiredProductExpiryDate(id);
                    // Expects UTC time stamps such as "2020-01-31T12:00:00Z". Any other format
                    // stops the whole pass and returns the library with the remaining ids
                    // untouched.
                    String dateFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
                    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date1 = sdf.parse(date);
                    expiredDate = date1.getTime();
                    currentTime = System.currentTimeMillis();

                }
                catch (ParseException ex){
                    ex.printStackTrace();
                    Log.d(TAG, "Received non parseble date-string form subscription api.");
                    return lib;
                }

                // remove available and entitlement issue_ids that have this product_id
                if(expiredDate -currentTime < 0){
                    lib.getAvailableIssues().remove(id);
                    lib.getEntitlements().remove(id);

                }
            }

        }
        return lib;
    }

    /**
     * Saves the library to a json file.
     *
     * @param jsonNode    the JsonNode[Library]
     */
    protected final void saveLibrary(JsonNode jsonNode) {

        JsonGenerator jsonGenerator = null;
        try {
            // overwrite the library file
            File file = new File(libraryFilePath());
            FileUtils.deleteQuietly(file);
            if (file.createNewFile()) {
                jsonGenerator = mapper.getFactory().createGenerator(file, JsonEncoding.UTF8);
                mapper.writeTree(jsonGenerator, jsonNode);
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(jsonGenerator);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Local Cache - App Config
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private String appConfigFilePath() {
        return cacheDir + "appconf" + ".json";
    }

    /**
     * Reads the cached AppConfig file into an AppConfig object.
     *
     */
    private AppConfig readAppConfig() {

        AppConfig appConfig = null;
        File f = new File(appConfigFilePath());
        if (!f.exists()) {
            f = null;
        }
        if (f != null && f.exists()) {
            try {
                appConfig = mapper.readValue(f, AppConfig.class);
                // A config read from disk is always marked not up to date, whatever the age of the
                // file.
                appConfig.setUpToDate(false);
            } catch (JsonProcessingException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return appConfig;
    }

    /**
     * Saves the appConfig to a json file.
     *
     * @param jsonNode    the JsonNode[AppConfig]
     */
    protected final void saveAppConfig(JsonNode jsonNode) {

        JsonGenerator jsonGenerator = null;
        try {
            // overwrite the app config file
            File file = new File(appConfigFilePath());
            FileUtils.deleteQuietly(file);
            if (file.createNewFile()) {
                jsonGenerator = mapper.getFactory().createGenerator(file, JsonEncoding.UTF8);
                mapper.writeTree(jsonGenerator, jsonNode);
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(jsonGenerator);
        }
    }
}
