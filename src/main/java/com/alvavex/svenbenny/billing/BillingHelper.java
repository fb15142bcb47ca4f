package com.alvavex.svenbenny.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alvavex.svenbenny.billing.events.BillingManagerInitCompleteEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * Singleton between the app and one BillingProvider. Each kind of request allows one outstanding
 * callback, and a second caller is rejected rather than queued.
 */
public class BillingHelper implements PurchaseListener {

    public static final BillingHelper instance = new BillingHelper();
    public static final String TAG = BillingHelper.class.getSimpleName();

    public static boolean debugLogging = false;
    public static BillingProvider provider = null;
    public static DetailsCallback detailsCallback = null;
    private static ResponseCallback purchaseCallback = null;
    private static BooleanCallback setupCallback = null;

    private Map<String, PurchaseItem> productCache = new HashMap<>();
    public Queue<PendingRequest> pendingRequests = new ArrayDeque<>();

    public static boolean ready = false;

    private BillingHelper() {}

    /**
     * @return true if the BillingHelper is ready
     *  to be used, otherwise false
     */
    public static boolean isReady() {
        return ready;
    }

    public static void dispose() {
        if (provider != null) {
            provider.dispose();
            provider = null;
        }
    }

    /**
     * Only one purchase may run at a time. The callback is held until onPurchaseFinished and then
     * cleared, so a second caller gets 1001 at once. Without a ready store the caller gets 1.
     */
    public static void launchPurchaseFlow(Activity activity, PurchaseItem item, ResponseCallback callback) {
        // Without a ready store the call fails at once with code 1, whether or not a purchase is
        // already running.
        if (!ready) {
            // no store, or its setup failed: billing is unsupported
            callback.onResponse(1);
            return;
        }
        if (purchaseCallback != null) {
            // there is an active payment in progress
            callback.onResponse(1001);
            return;
        }

        purchaseCallback = callback;
        // The result comes back through onPurchaseFinished, which frees the slot for the next
        // purchase.
        provider.launchPurchase(activity, item, null);
    }

    /**
     * Checks local cache for product information and if it is not found,
     * requests the details from {@link #provider}
     * @param items The product items to query
     * @param callback a {@link DetailsCallback} that receives the reference to a {@link Collection} of {@link PurchaseItem PurchaseItems} as parameter
     */
    public final synchronized void queryProductDetails(Collection<PurchaseItem> items, DetailsCallback callback) {
        // While not ready the callback is never called.
        if (!ready) return;
        if (detailsCallback != null) {
            // processing query currently
            log(TAG, "Already getting billing details, respond busy");
            // 2 is the busy code. The caller gets its own items back unchanged.
            callback.onProductDetails(2, items);
            return;
        }

        // Collection the result items, either from cache or from the provider
        Collection<PurchaseItem> itemCollection = new ArrayList<>();
        // Copy of the request. Cached entries are removed from it so only the rest go to the
        // provider.
        ArrayList<PurchaseItem> queryItems = new ArrayList<>(items);

        // Example: A is cached, B and C are not. The callback gets 0 with [A] at once, then later
        // the provider's code with the details for B and C.
        for (PurchaseItem it : items) {
            if (productCache.containsKey(it.sku)) {
                // we already know this object
                itemCollection.add(productCache.get(it.sku));
                // PurchaseItem has no equals override, so this removes the same object reference.
                queryItems.remove(it);
            }
        }

        if (!itemCollection.isEmpty()) {
            // Immediately respond with product details from cache
            log(TAG, "Found objects in cache " + itemCollection.size() + "/" + items.size());
            // The callback may fire twice: once here with the cached part, and again from
            // onProductDetailsReceived with the rest.
            callback.onProductDetails(0, itemCollection);
        }

        if (!queryItems.isEmpty()) {
            log(TAG, "Requesting details from handler " + queryItems.size() + "/" + items.size());
            // Set before calling the provider so a reentrant query is answered as busy.
            detailsCallback = callback;
            provider.queryDetails(queryItems);
        }
    }

    /**
     * Initializes the BillingProvider in use
     * @param callback The listener to be notified after setup has finished
     */
    public static void startSetup(BooleanCallback callback) {
        if (!ready) return;
        // A second setup while one is running gets false at once.
        if (setupCallback != null) {
            callback.onResult(false);
            return;
        }
        setupCallback = callback;
        provider.startSetup();
    }

    /**
     * Handle the activity result
     * @param requestCode The request code as defined in {@see Activity.onActivityResult}
     * @param resultCode The result code as defined in {@see Activity.onActivityResult}
     * @param data The data as defined in {@see Activity.onActivityResult}
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!ready) return;
        provider.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks if the item has been purchased
     * @param item The item to check
     * @return true if the item has been purchased, otherwise false
     */
    public static boolean isPurchased(PurchaseItem item) {
        boolean purchased = false;
        // Reports false without asking the provider while setup has not succeeded.
        if (ready) {
            purchased = provider.isOwned(item);
        }
        return purchased;
    }

    /**
     * Callback from {@link #launchPurchaseFlow(Activity, PurchaseItem, ResponseCallback)}
     * @param responseCode the response code of the purchase
     * @param item the purchased item
     */
    @Override
    public final void onPurchaseFinished(int responseCode, PurchaseItem item) {
        // A result with no waiting caller is dropped.
        if (purchaseCallback == null) return;
        purchaseCallback.onResponse(responseCode);
        purchaseCallback = null;
    }

    /**
     * Callback from {@link #queryProductDetails(Collection, DetailsCallback)}
     * @param responseCode the response code of the details request, 0 on success
     * @param items Collection of available details
     */
    @Override
    public final synchronized void onProductDetailsReceived(int responseCode, Collection<PurchaseItem> items) {
        // Details that arrive with no waiting callback are still cached below.
        if (detailsCallback != null) {
            // current request has finished its processing
            detailsCallback.onProductDetails(responseCode, items);
            // Cleared before polling the queue, or the replayed query would be answered as busy.
            detailsCallback = null;
            // check if we have any pending queries
            PendingRequest request = pendingRequests.poll();
            if (request != null) {
                log(TAG, "processing queue");
                // right, process it and respond there
                queryProductDetails(request.products, request.callback);
            }
        }

        log(TAG, "Got product details responseCode: " + responseCode);
        // Only successful, non-null results are cached. Later details for a sku overwrite earlier
        // ones.
        if (responseCode != 0 || items == null) return;
        // add everything to cache
        for (PurchaseItem it : items) {
            productCache.put(it.sku, it);
        }
    }

    /**
     * Passes the result on to the callback registered by {@link #startSetup(BooleanCallback)}
     * @param success the flag reported by the provider
     */
    @Override
    public final void onVerificationFinished(int responseCode, boolean success) {
        // Cleared afterwards, so a new setup can start.
        if (setupCallback != null) {
            // success here is the provider's flag, not whether setup itself worked.
            setupCallback.onResult(success);
            setupCallback = null;
        }
    }

    /**
     * Helper method to print texts only when debugging is enabled
     * @param tag TAG
     * @param text text to print
     */
    public static void log(String tag, String text) {
        if (!debugLogging) return;
        Log.d(tag, text);
    }

    @Override
    public final void onSetupFinished(int responseCode) {
        // Any code other than 0 leaves the manager unready, which blocks queries, setup and
        // activity results.
        ready = responseCode == 0;
        BillingManagerInitCompleteEvent event = new BillingManagerInitCompleteEvent();
        event.mResponscode = responseCode;
        // Posted on the default bus after every setup result, whether it succeeded or not.
        EventBus.getDefault().post(event);
    }
}
