/*
 * Holds the app's single billing front end, which wraps the shared BillingHelper and answers
 * callers through listener interfaces. Product details and purchases are refused with code 99
 * until an init-complete event with response 0 has set ready and the helper also reports ready. A
 * details request turns ProductInfo objects into PurchaseItems and hands a
 * ProductDetailsResponseHandler to the helper; that handler may come back through
 * retryProductDetails. Billing response codes reach listeners only after toResultCode has mapped
 * them. Store name and label come from the static store code, resource flags and the device maker.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.alvavex.svenbenny.billing.BillingHelper;
import com.alvavex.svenbenny.billing.BooleanCallback;
import com.alvavex.svenbenny.billing.PendingRequest;
import com.alvavex.svenbenny.billing.PurchaseItem;
import com.alvavex.svenbenny.billing.events.BillingManagerInitCompleteEvent;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.serendipity.voguethailand.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BillingManager {

    static final String TAG = BillingManager.class.getSimpleName();

    /**
     * Shared by every caller; the constructor copies BillingHelper.instance into it once, so that
     * helper must exist before the first getInstance call.
     */
    static BillingHelper billing;

    /**
     * Volatile so that the double-checked locking in getInstance never publishes a half-built
     * instance to another thread.
     */
    private static volatile BillingManager instance;

    /**
     * Read through getStoreType and getStoreName; 2 maps to "google", 1 to "amazon", and the
     * initial 0 falls to the default branch.
     */
    static int storeType = 0;

    public static String storeNameOf(int storeType) {
        switch (storeType) {
            case 2:
                return "google";
            case 1:
                return "amazon";
            default:
                return "";
        }
    }

    Activity activity;

    /**
     * Stays false until onEvent receives a response code of 0.
     */
    boolean ready = false;

    private BillingManager() {
        billing = BillingHelper.instance;
    }

    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                // Double check
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }

        return instance;
    }

    /**
     * Maps a billing response code to a listener result code, or -1 for unknown responses.
     */
    final int toResultCode(int billingResponse) {
        // For example, response 4 becomes 2 and 1001 becomes 6. Response 2 is not mapped, but
        // ProductDetailsResponseHandler retries on 2 before it calls this method.
        switch (billingResponse) {
            case 0:
                return 1;
            case 3:
                return 5;
            case 4:
                return 2;
            case 5:
                return 3;
            case 6:
                return 4;
            case 1001:
                return 6;
            default:
                return -1;
        }
    }

    /**
     * Requests the product details of the handler again, or queues the request while another
     * billing request is running.
     */
    final void retryProductDetails(ProductDetailsResponseHandler handler) {
        BillingHelper helper = billing;
        Collection<PurchaseItem> items = handler.requestedItems;
        if (BillingHelper.ready) synchronized (helper) {
            // A non-null detailsCallback means another details query is in flight, so this one
            // waits in the pending queue rather than overlapping it.
            if (BillingHelper.detailsCallback == null) {
                helper.queryProductDetails(items, handler);
            } else {
                BillingHelper.log(BillingHelper.TAG, "Adding product details call to queue");
                helper.pendingRequests.add(new PendingRequest(helper, items, handler));
            }
        }
    }

    public final boolean isBillingAvailable() {
        // Both the event flag and the helper's own state must hold.
        return ready && BillingHelper.isReady();
    }

    public void onEvent(BillingManagerInitCompleteEvent evt) {
        // Any other response code clears the flag again, and later calls then answer 99 or return
        // early.
        ready = evt.mResponscode == 0;
    }

    public static int getStoreType() {
        return storeType;
    }

    public static String getStoreName() {
        return BillingManager.storeNameOf(storeType);
    }

    public final void queryProductDetails(
            Collection<ProductInfo> products,
            final ProductDetailsListener productDetailsListener) {

        if (!isBillingAvailable()) {
            // The listener is called on the caller's thread, with no details.
            productDetailsListener.onProductDetails(99, null);
            return;
        }

        List<PurchaseItem> items = new ArrayList<PurchaseItem>();

        for (ProductInfo product : products) {
            String sku = product.productIdentifier;
            // Products with a null or empty identifier are not requested, yet they still enter the
            // handler's map because the whole collection is passed on below.
            if (!TextUtils.isEmpty(sku)) {
                items.add(new PurchaseItem(sku, product.productType));
            }
        }

        // The handler keeps the filtered items so that a retry resends exactly the same request.
        billing.queryProductDetails(items,
                new ProductDetailsResponseHandler(this, productDetailsListener, products, items));
    }

    /**
     * Buys the product in the store; the listener gets the result (99 when billing is not available,
     * as for product details).
     */
    public final void purchase(ProductInfo product, PurchaseListener listener) {
        if (!isBillingAvailable()) {
            listener.onPurchaseResult(99, product);
            return;
        }
        // The outcome reaches the listener through PurchaseResultHandler, already mapped by
        // toResultCode.
        BillingHelper.launchPurchaseFlow(activity, new PurchaseItem(product.productIdentifier, product.productType),
                new PurchaseResultHandler(this, product, listener));
    }

    public final void syncLibrary() {

        if (!isBillingAvailable()) {
            return;
        }

        // Setup is run again before the refresh; on failure, or when there is no library yet,
        // nothing changes.
        BillingHelper.startSetup(new BooleanCallback() {
            @Override
            public final void onResult(boolean success) {
                if (success) {
                    Library library = ServicePlusManager.INSTANCE.library;
                    if (library != null) {
                        library.setUpToDate(false);
                        ServicePlusManager.INSTANCE.refreshLibrary();
                    }
                }
            }
        });
    }

    public static String getStoreLabel(final Context context) {
        final Resources resources = context.getResources();
        // The Amazon flag takes precedence over the Google flag, and the device maker is checked
        // only when neither flag is set.
        if (resources.getBoolean(R.bool.store_amazon)) {
            return "Amazon";
        } else if (resources.getBoolean(R.bool.store_google)) {
            return "GooglePlay";
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Amazon")) {
            return "Amazon";
        }

        return "Android";
    }
}
