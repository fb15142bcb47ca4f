/*
 * Implements BillingProvider over a bound Play Store billing service: initialize loads cached
 * owned SKU sets from shared preferences and binds the service, launchPurchase starts the returned
 * purchase intent, and onActivityResult parses the purchase, optionally checks its signature
 * locally and then asks ServicePlusManager to confirm it. Detail lookups and owned-item refreshes
 * run on new threads through ProductDetailsTask and OwnedItemsRefreshTask, which use getSkuDetails
 * and queryAllOwnedItems. The fields billingService, context and listener are shared by all these
 * paths, and dispose clears them. Every operation except initialize and dispose goes through
 * ensureReady, so it throws unless the handler is initialized and not yet disposed.
 */
package com.alvavex.svenbenny.billing.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.ServicePlusResultListener;
import com.alvavex.svenbenny.billing.BillingProvider;
import com.alvavex.svenbenny.billing.PurchaseItem;
import com.alvavex.svenbenny.billing.PurchaseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lifecycle runs one way: initialize once, use while initialized is true, then dispose; a disposed
 * instance cannot be initialized again.
 */
public class InAppBillingHandler implements BillingProvider {
    /**
     * ensureReady rejects launchPurchase, onActivityResult, queryDetails, startSetup and isOwned
     * while this is false; dispose sets it back to false.
     */
    boolean initialized = false;
    /**
     * Once dispose sets this, nothing clears it, so initialize and ensureReady throw for the rest
     * of the instance's life.
     */
    boolean disposed = false;
    /**
     * Holds the application context rather than the caller's, so the service binding is not tied
     * to one Activity; it is null after dispose, and getSkuDetails and queryOwnedItems check it
     * before calling the service.
     */
    Context context;
    /**
     * Read only in queryAllOwnedItems, where it decides whether subscriptions are queried after a
     * successful in-app query.
     */
    boolean subscriptionsSupported = false;
    /**
     * Null after dispose; getSkuDetails and queryOwnedItems answer with response code 6 when it is
     * null.
     */
    com.b.a.a.a_2 billingService;
    PurchaseListener listener;
    private ServiceConnection serviceConnection;
    /**
     * A null or zero-length key leaves verificationEnabled false, so onActivityResult skips the
     * local signature check.
     */
    private String base64PublicKey = null;
    private boolean verificationEnabled = false;
    /**
     * Collection of all owned SKUs for both in-app and subscription products.
     * Key is product type (inapp or subs), value is a set of all owned SKUs.
     */
    Map<String, Set<String>> ownedSkus;

    private static final String logTag = InAppBillingHandler.class.getSimpleName();
    /**
     * Gates logDebug only; logError writes regardless of this flag.
     */
    public static boolean DEBUG = false;

    @Override
    public void initialize(Context context, String licenseKey,
                           PurchaseListener listener) {
        // Disposal is checked before the initialized flag, so a disposed handler reports disposal
        // rather than double initialization.
        if (disposed) {
            throw new IllegalStateException("Cannot init, handler is disposed.");
        }
        if (this.initialized) {
            throw new IllegalStateException("Handler is already initialized");
        }
        this.context = context.getApplicationContext();
        this.listener = listener;

        this.base64PublicKey = licenseKey;
        if (!TextUtils.isEmpty(base64PublicKey)) {
            this.verificationEnabled = true;
        }

        // Each product type gets the stored set from the "owned_items" preferences file, or a new
        // empty set when the key is absent.
        ownedSkus = new HashMap<String, Set<String>>();

        SharedPreferences prefs = this.context.getSharedPreferences("owned_items",
                Context.MODE_PRIVATE);
        ownedSkus.put("inapp", prefs.getStringSet("owned_skus_inapp", new HashSet<String>()));
        ownedSkus.put("subs", prefs.getStringSet("owned_skus_subs", new HashSet<String>()));

        serviceConnection = new BillingServiceConnection(this);

        // Bind explicitly to the Play Store's billing service.
        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Querying first separates a device with no matching service (else branch) from a bind the
        // system refuses; both cases report setup code 1 to the listener.
        List<ResolveInfo> services = this.context.getPackageManager().queryIntentServices(
                serviceIntent, 0);
        if (services != null && !services.isEmpty()) {
            if (!this.context.bindService(serviceIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE)) {
                if (listener != null) {
                    InAppBillingHandler.this.listener
                            .onSetupFinished(1);
                }
            }
        } else {
            if (listener != null) {
                InAppBillingHandler.this.listener.onSetupFinished(1);
            }
        }
    }

    @Override
    public void launchPurchase(Activity activity,
                                   PurchaseItem purchaseItem, String developerPayload) {
        ensureReady();
        // A null activity cannot start the intent sender, so the purchase ends at once with code
        // 1.
        if (activity == null) {
            Log.w(
                    logTag,
                    "In-app billing warning: "
                            + "purchaseItem: Activity is null");
            listener.onPurchaseFinished(1, null);
        } else {
            try {
                logDebug("Constructing buy intent for " + purchaseItem.sku
                        + ", item type: " + purchaseItem.type);
                // The returned bundle is read for RESPONSE_CODE and, when that is 0, for the
                // BUY_INTENT pending intent; getItemType gives null for item types other than 0
                // and 1.
                Bundle buyIntentBundle = billingService.a(
                        3, context.getPackageName(), purchaseItem.sku,
                        getItemType(purchaseItem), null);

                // getResponseCode treats a missing code as 0, so a bundle with no code goes on to
                // the intent.
                int response = getResponseCode(buyIntentBundle);
                if (response != 0) {
                    logError("Unable to buy item, Error response: " + response);
                    if (listener != null) {
                        // The service response is translated before reaching the listener, e.g.
                        // response 1 becomes code 4 and response 7 becomes code 6.
                        listener.onPurchaseFinished(mapToResultCode(response), null);
                    }
                } else {
                    PendingIntent pendingIntent = buyIntentBundle
                            .getParcelable("BUY_INTENT");
                    logDebug("Launching buy intent for "
                            + purchaseItem.sku);
                    IntentSender intentSender = pendingIntent.getIntentSender();
                    int requestCode;
                    // The request code carries the product type so onActivityResult can recover it
                    // through requestCodeToType: type 0 gives 1001 (inapp), type 1 gives 1002
                    // (subs), any other type gives 0, which onActivityResult ignores.
                    switch (purchaseItem.type) {
                        case 0:
                            requestCode = 1001;
                            break;

                        case 1:
                            requestCode = 1002;
                            break;

                        default:
                            requestCode = 0;
                            break;
                    }
                    // The result comes back through the activity, which has to pass it to this
                    // handler's onActivityResult with the same request code.
                    activity.startIntentSenderForResult(intentSender,
                            requestCode, new Intent(), 0, 0, 0);
                }
            } catch (IntentSender.SendIntentException e) {
                logError("SendIntentException while launching purchase flow for sku "
                        + purchaseItem.sku);
                e.printStackTrace();
                if (listener != null) {
                    // Both the send failure and the remote failure end the purchase with code 1.
                    listener.onPurchaseFinished(1, null);
                }
            } catch (RemoteException e) {
                logError("RemoteException while launching purchase flow for sku "
                        + purchaseItem.sku);
                e.printStackTrace();
                if (listener != null) {
                    listener.onPurchaseFinished(1, null);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // This check runs before ensureReady, so results belonging to other flows return quietly
        // even on a handler that is not ready.
        if (requestCodeToType(requestCode) == null) {
            // not a purchase of this handler (the activity forwards every result)
            return;
        }
        ensureReady();
        // Null data is only logged; no listener callback is made in that case.
        if (data == null) {
            logError("Null data in IAB activity result.");
        } else {
            // Same rules as getResponseCode but on the intent extras: a missing code counts as 0,
            // a Long is narrowed to int, and any other type throws a RuntimeException.
            final Object responseCodeObj = data.getExtras().get(
                    "RESPONSE_CODE");
            int responseCode;
            if (responseCodeObj == null) {
                logError("Intent with no response code, assuming OK (known issue)");
                responseCode = 0;
            } else if (responseCodeObj instanceof Integer) {
                responseCode = (Integer) responseCodeObj;
            } else if (responseCodeObj instanceof Long) {
                responseCode = (int) ((Long) responseCodeObj).longValue();
            } else {
                logError("Unexpected type for intent response code.");
                logError(responseCodeObj.getClass().getName());
                throw new RuntimeException(
                        "Unexpected type for intent response code: "
                                + responseCodeObj.getClass().getName());
            }

            String purchaseData = data
                    .getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data
                    .getStringExtra("INAPP_DATA_SIGNATURE");

            // Four outcomes: OK with response 0 goes on to parsing and confirmation; OK with
            // another response, and CANCELED, pass the response through mapToResultCode; any other
            // result code reports 1.
            if (resultCode == Activity.RESULT_OK && responseCode == 0) {
                logDebug("Successful resultcode from purchase activity.");
                logDebug("Purchase data: " + purchaseData);
                logDebug("Data signature: " + dataSignature);
                logDebug("Extras: " + data.getExtras());

                // A success with no purchase data is still reported to the listener as failure
                // code 1.
                if (purchaseData == null) {
                    logError("purchaseData is null");
                    if (listener != null) {
                        listener.onPurchaseFinished(1, null);
                    }
                    return;
                }
                PurchaseData purchase;
                try {
                    // PurchaseData is built from the raw JSON with the type recovered from the
                    // request code; a JSONException goes to the catch below and reports code 1.
                    purchase = new PurchaseData(purchaseData, requestCodeToType(requestCode), dataSignature);
                    String sku = purchase.sku;
                    if (verificationEnabled) {
                        String publicKey = this.base64PublicKey;
                        boolean verified;
                        // Verification needs all three of purchase data, key and signature;
                        // missing any one counts as failed, and a failed check returns before any
                        // ServicePlus call.
                        if (!TextUtils.isEmpty(purchaseData) && !TextUtils.isEmpty(publicKey)
                                && !TextUtils.isEmpty(dataSignature)) {
                            verified = SignatureVerifier.verify(SignatureVerifier.generatePublicKey(publicKey),
                                    purchaseData, dataSignature);
                        } else {
                            Log.e("IABUtil/Security", "Purchase verification failed: missing data.");
                            verified = false;
                        }
                        if (!verified) {
                            logError("Purchase signature verification FAILED for sku " + sku);
                            if (listener != null) {
                                listener.onPurchaseFinished(1, null);
                            }
                            return;
                        }
                        logDebug("Purchase signature successfully verified locally.");
                    }
                } catch (JSONException e) {
                    logError("Failed to parse purchase data.");
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onPurchaseFinished(1, null);
                    }
                    return;
                }
                // Confirmation goes to ServicePlusManager with the type renamed by
                // toServicePlusType (inapp becomes issue, subs becomes subscription); the outcome
                // is handled by the PurchaseVerificationListener built here from the raw data,
                // request code and signature.
                if (ServicePlusManager.INSTANCE.initialized) {
                    ServicePlusResultListener mpListener = new PurchaseVerificationListener(this,
                            purchaseData, requestCode, dataSignature);

                    ServicePlusManager.INSTANCE
                            .confirmPurchase(
                                    mpListener,
                                    purchaseData,
                                    dataSignature,
                                    toServicePlusType(purchase.type));
                } else {
                    // Without an initialized ServicePlusManager the purchase is reported as code
                    // 1, even after a good signature.
                    logDebug("ServicePlusManger is not initialized");
                    if (listener != null) {
                        listener.onPurchaseFinished(1, null);
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                // result code was OK, but in-app billing response was not OK.
                logDebug("Result code was OK but in-app billing response was: "
                        + responseCode);
                // Example: OK result with response 7 reaches the listener as code 6.
                if (listener != null) {
                    listener.onPurchaseFinished(mapToResultCode(responseCode), null);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                logDebug("Purchase canceled - Response: " + responseCode);
                if (listener != null) {
                    listener.onPurchaseFinished(mapToResultCode(responseCode), null);
                }
            } else {
                logError("Purchase failed. Result code: "
                        + Integer.toString(resultCode) + ". Response: "
                        + responseCode);
                if (listener != null) {
                    listener.onPurchaseFinished(1, null);
                }
            }
        }
    }

    @Override
    public void dispose() {
        logDebug("Disposing.");
        initialized = false;
        // Unbinding needs both a connection and a context; both are cleared below, so a second
        // dispose call skips the unbind.
        if (serviceConnection != null) {
            logDebug("Unbinding from service.");
            if (context != null) {
                context.unbindService(serviceConnection);
            }
        }
        // From here on ensureReady and initialize throw for good.
        disposed = true;
        context = null;
        serviceConnection = null;
        billingService = null;
        listener = null;
    }

    @Override
    public void queryDetails(Collection<PurchaseItem> purchaseItems) {
        ensureReady();
        final ArrayList<String> queryInappSkus = new ArrayList<String>();
        final ArrayList<String> querySubsSkus = new ArrayList<String>();
        // Items whose type is neither 0 nor 1 are left out of both lists and never queried.
        for (PurchaseItem purchaseItem : purchaseItems) {
            if (purchaseItem.type == 0) {
                queryInappSkus.add(purchaseItem.sku);
            } else if (purchaseItem.type == 1) {
                querySubsSkus.add(purchaseItem.sku);
            }
        }
        // the details go to the listener in one call
        new Thread(new ProductDetailsTask(this, queryInappSkus, querySubsSkus)).start();
    }

    /**
     * Sends SKUs in batches of at most 20 and merges the DETAILS_LIST of each successful batch
     * into one result bundle; it consumes skuList, and an empty list still makes one call with an
     * empty batch.
     */
    Bundle getSkuDetails(String itemType, ArrayList<String> skuList) {
        Bundle result = new Bundle();
        // default result in case no query succeeds
        result.putInt("RESPONSE_CODE", 6);
        do {
            Bundle querySkus = new Bundle();
            // Example: 45 SKUs go out as 20, 20 and then 5, in three calls.
            int max = (skuList.size() > 20) ? 20 : skuList.size();
            ArrayList<String> querySkuList = new ArrayList<String>(
                    skuList.subList(0, max));
            querySkus.putStringArrayList("ITEM_ID_LIST",
                    querySkuList);

            Bundle skuDetails = null;
            try {
                if (billingService != null && context != null) {
                    skuDetails = billingService.a(3,
                            context.getPackageName(), itemType, querySkus);
                } else {
                    // Returns with RESPONSE_CODE set to 6, replacing any 0 from earlier batches
                    // while keeping their details.
                    result.putInt("RESPONSE_CODE", 6);
                    return result;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // A RemoteException leaves skuDetails null, which counts as response 2; failed batches
            // are skipped, and the result keeps code 6 only if no batch succeeded.
            int response = (skuDetails == null) ? 2
                    : getResponseCode(skuDetails);
            if (response == 0) {
                result.putInt("RESPONSE_CODE", 0);
                ArrayList<String> details = result.getStringArrayList("DETAILS_LIST");
                if (details == null) {
                    details = new ArrayList<String>(
                            skuDetails.getStringArrayList("DETAILS_LIST"));
                } else {
                    details.addAll(skuDetails.getStringArrayList("DETAILS_LIST"));
                }
                result.putStringArrayList("DETAILS_LIST", details);
            }

            // removeAll drops every copy of each sent SKU, including copies past this batch; each
            // pass removes at least the first entry, so the loop always ends.
            skuList.removeAll(querySkuList);

        } while (!skuList.isEmpty());
        logDebug("got sku details: " + result.toString());
        return result;
    }

    @Override
    public void startSetup() {
        ensureReady();

        // restore: owned items are verified with ServicePlus, then onVerificationFinished
        new Thread(new OwnedItemsRefreshTask(this)).start();
    }

    @Override
    public boolean isOwned(PurchaseItem purchaseItem) {
        ensureReady();
        Bundle purchases = new Bundle();
        // The item type picks which owned list is queried; the answer is read from that list only.
        int queryItems = queryOwnedItems(getItemType(purchaseItem), purchases);
        boolean result = false;
        // Only response 0 with the SKU present in INAPP_PURCHASE_ITEM_LIST counts as owned; any
        // failure reads as not owned.
        if (queryItems == 0) {
            ArrayList<String> inappItems = purchases
                    .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            if (inappItems != null) {
                result = inappItems.contains(purchaseItem.sku);
            }
        }
        return result;
    }

    // Queries owned in-app items, and subscriptions when supported; returns the in-app result.
    int queryAllOwnedItems(Bundle inappPurchaseItems, Bundle subsPurchaseItems) {
        int inappCode = queryOwnedItems("inapp", inappPurchaseItems);
        // The subscription result code is dropped; a failed subscription query leaves
        // subsPurchaseItems with whatever pages arrived before the failure.
        if (inappCode == 0 && subscriptionsSupported) {
            queryOwnedItems("subs", subsPurchaseItems);
        }
        return inappCode;
    }

    /**
     * Pages through the service with a continuation token and appends each page's three parallel
     * lists to the matching lists in purchaseItems, so lists already in the bundle are extended
     * rather than replaced.
     */
    private int queryOwnedItems(String itemType, Bundle purchaseItems) {
        if (purchaseItems == null) {
            throw new IllegalArgumentException("result cannot be null");
        }
        int responseCode;
        if (billingService != null && context != null) {
            String continuationToken = null;
            do {
                Bundle ownedItems;
                try {
                    ownedItems = billingService.a(3,
                            context.getPackageName(), itemType, continuationToken);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // A null page keeps the previous token: on the first page this ends the loop
                    // with code 0 and no items, on a later page the same token is sent again.
                    ownedItems = null;
                }
                if (ownedItems != null) {
                    responseCode = getResponseCode(ownedItems);
                    // A nonzero page response returns at once, leaving earlier pages in
                    // purchaseItems.
                    if (responseCode != 0) {
                        logDebug("Failed to getPurchases (" + responseCode + ")");
                        return responseCode;
                    }
                    // append this page's lists to the lists in the result bundle
                    ArrayList<String> itemList = purchaseItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> dataList = purchaseItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = purchaseItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                    if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")) {
                        if (itemList == null) {
                            itemList = new ArrayList<String>();
                        }
                        itemList.addAll(ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
                        purchaseItems.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", itemList);
                    }
                    if (ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")) {
                        if (dataList == null) {
                            dataList = new ArrayList<String>();
                        }
                        dataList.addAll(ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
                        purchaseItems.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataList);
                    }
                    if (ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                        if (signatureList == null) {
                            signatureList = new ArrayList<String>();
                        }
                        signatureList.addAll(ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"));
                        purchaseItems.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatureList);
                    }
                    // A missing or zero-length token ends the paging loop.
                    continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                }
            } while (!TextUtils.isEmpty(continuationToken));
            responseCode = 0;
        } else {
            // Code 6 is returned without any call when the service or the context is null, as
            // after dispose.
            responseCode = 6;
        }

        return responseCode;
    }

    // Response codes sometimes come as Long instead of Integer.
    static int getResponseCode(Bundle intent) {
        // Example: a Long 7 becomes int 7; a missing code becomes 0, and any other type throws a
        // RuntimeException.
        Object responseCodeObj = intent.get("RESPONSE_CODE");
        int response;
        if (responseCodeObj == null) {
            logDebug("Bundle with null response code, assuming OK (known issue)");
            response = 0;
        } else if (Integer.class.isInstance(responseCodeObj)) {
            response = (int) responseCodeObj;
        } else if (Long.class.isInstance(responseCodeObj)) {
            response = (int) ((long) responseCodeObj);
        } else {
            logError("Unexpected type for bundle response code.");
            logError(responseCodeObj.getClass().getName());
            throw new RuntimeException(
                    "Unexpected type for bundle response code: "
                            + responseCodeObj.getClass().getName());
        }
        return response;
    }

    // Maps a Play billing response code to the listener's result code.
    static int mapToResultCode(int result) {
        int code;
        // Only responses 0, 1, 4 and 7 have their own listener codes (0, 4, 5 and 6); every other
        // response, e.g. 3 or 6, maps to 1.
        switch (result) {
            case 0:
                code = 0;
                break;
            case 1:
                code = 4;
                break;
            case 4:
                code = 5;
                break;
            case 7:
                code = 6;
                break;
            default:
                code = 1;
        }
        return code;
    }

    /**
     * Returns null for null or zero-length input and for malformed JSON; absent fields become
     * empty strings, and the type string goes through PurchaseItem.parseType.
     */
    static PurchaseItem parseSkuDetails(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject result = new JSONObject(json);
                PurchaseItem skuData = new PurchaseItem();
                skuData.sku = result.optString("productId", "");
                skuData.price = result.optString("price", "");
                skuData.priceAmountMicros = result.optString("price_amount_micros", "");
                skuData.priceCurrencyCode = result.optString("price_currency_code", "");
                skuData.type = PurchaseItem.parseType(result.optString("type", ""));
                return skuData;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Type 0 gives inapp, type 1 gives subs, and any other type gives null, which callers pass on
     * unchanged.
     */
    private static String getItemType(PurchaseItem purchaseItem) {
        String itemType;
        switch (purchaseItem.type) {
            case 0:
                itemType = "inapp";
                break;

            case 1:
                itemType = "subs";
                break;

            default:
                itemType = null;
                break;
        }
        return itemType;
    }

    /**
     * Any code other than 1001 or 1002 gives null, which onActivityResult uses to ignore results
     * it did not start.
     */
    static String requestCodeToType(int requestCode) {
        String type;
        switch (requestCode) {
            case 1001:
                type = "inapp";
                break;

            case 1002:
                type = "subs";
                break;

            default:
                type = null;
                break;
        }
        return type;

    }

    /**
     * Null or unrecognised types give null.
     */
    static String toServicePlusType(String type) {
        String result = null;
        if (type != null) {
            if (type.equals("inapp")) {
                result = "issue";
            } else if (type.equals("subs")) {
                result = "subscription";
            }
        }
        return result;
    }

    /**
     * Disposal is checked first, so a disposed handler always reports disposal rather than missing
     * initialization.
     */
    private void ensureReady() {
        if (disposed) {
            throw new IllegalStateException(InAppBillingHandler.class.getSimpleName()
                    + " was disposed of, so it cannot be used.");
        } else if (!initialized) {
            throw new IllegalStateException(InAppBillingHandler.class.getSimpleName()
                    + " was not initialized, so it cannot be used.");
        }
    }

    static void logDebug(String message) {
        if (DEBUG) {
            Log.d(logTag, message);
        }
    }

    /**
     * Always writes, prefixed with "In-app billing error: ", independent of DEBUG.
     */
    private static void logError(String message) {
        Log.e(logTag, "In-app billing error: " + message);
    }
}
