/*
 * Connects the Amazon in-app purchasing SDK to the app's billing listener and sends receipts to a
 * server through ServicePlusManager. initialize must run first: it sets the callback, creates the
 * dispatcher, registers this observer and stores the context. startSetup asks for purchase updates
 * from a saved offset. onPurchaseUpdatesResponse saves the new offset, packs the receipts as
 * Base64 JSON, uploads them and pages on through startSetup. launchPurchase records a pending SKU;
 * onPurchaseResponse either uploads the receipt or maps the failure status to a code. The static
 * pendingSku and the "amazon_update_offset" preference are the state shared across these calls.
 */
package com.alvavex.svenbenny.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Item.ItemType;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.ItemDataResponse.ItemDataRequestStatus;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.loopj.android.http.RequestParams;
import com.alvavex.svenbenny.billing.BillingProvider;
import com.alvavex.svenbenny.billing.PurchaseItem;
import com.alvavex.svenbenny.billing.PurchaseListener;
import com.alvavex.svenbenny.serviceplus.ErrorCallback;
import com.alvavex.svenbenny.serviceplus.IssuePurchaseTask;
import com.alvavex.svenbenny.serviceplus.LoadCallback;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.SubscriptionPurchaseTask;
import com.alvavex.svenbenny.serviceplus.TokenCallback;
import com.alvavex.svenbenny.serviceplus.UpdatePurchasesTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class AmazonPurchaseObserver extends BasePurchasingObserver implements PurchaseStatusListener, BillingProvider {
    /**
     * SKU of the purchase in flight, or null when none is. It is static, so it is shared by every
     * instance. launchPurchase sets it, and initialize, startSetup and onStatusMessage clear it; a
     * failed purchase response reads it and then clears it.
     */
    private static String pendingSku = null;
    /**
     * Set only in initialize; every response handler calls it, so initialize must come before any
     * SDK callback.
     */
    private PurchaseListener callback;
    /**
     * Used only for the offset SharedPreferences in startSetup, onPurchaseUpdatesResponse and
     * onStatus.
     */
    private Context context;
    private PurchaseDispatcher dispatcher;

    public AmazonPurchaseObserver(Context context) {
        super(context);
    }

    @Override
    public final void onItemDataResponse(ItemDataResponse itemDataResponse) {
        Set<PurchaseItem> purchaseItems;
        super.onItemDataResponse(itemDataResponse);
        // A failed request reports code 1 with no items.
        if (itemDataResponse.getItemDataRequestStatus() == ItemDataRequestStatus.FAILED) {
            callback.onProductDetailsReceived(1, null);
            return;
        }
        purchaseItems = new HashSet<PurchaseItem>();
        if (!itemDataResponse.getItemData().isEmpty()) {
            for (Map.Entry<String, Item> entry : itemDataResponse.getItemData().entrySet()) {
                // Item type codes: ENTITLED maps to 0, SUBSCRIPTION to 1, and any other type keeps
                // -1.
                int i = -1;
                if (entry.getValue().getItemType() == ItemType.ENTITLED) {
                    i = 0;
                } else if (entry.getValue().getItemType() == ItemType.SUBSCRIPTION) {
                    i = 1;
                }
                purchaseItems.add(new PurchaseItem(entry.getKey(), i, entry.getValue().getPrice()));
            }
            callback.onProductDetailsReceived(0, purchaseItems);
            return;
        }
        // A successful response with no item data is reported the same way as a failure: code 1
        // and null.
        callback.onProductDetailsReceived(1, null);
    }

    @Override
    public final void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        // Failure code used for any unsuccessful status other than ALREADY_ENTITLED or
        // INVALID_SKU.
        int i = 1;
        super.onPurchaseResponse(purchaseResponse);
        // On success the callback is not called here; the outcome reaches the dispatcher's
        // listener as a status message after the server call.
        if (purchaseResponse.getPurchaseRequestStatus() == PurchaseRequestStatus.SUCCESSFUL) {
            final PurchaseDispatcher pd = this.dispatcher;
            // With no listener on the dispatcher, nothing is reported and pendingSku is left as it
            // is.
            if (pd.listener != null) {
                JSONObject unifiedPurchasePayload = new JSONObject();
                try {
                    unifiedPurchasePayload.put("userId", purchaseResponse.getUserId());
                    unifiedPurchasePayload.put("token", purchaseResponse.getReceipt().getPurchaseToken());
                    unifiedPurchasePayload.put("itemType", purchaseResponse.getReceipt().getItemType().toString());
                    unifiedPurchasePayload.put("sku", purchaseResponse.getReceipt().getSku());
                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.listener.onStatusMessage(2, purchaseResponse.getReceipt().getSku());
                }
                ItemType itemType = purchaseResponse.getReceipt().getItemType();
                ItemType itemType2 = ItemType.ENTITLED;
                TokenCallback tokenCallback;
                // Entitlements go to the issue endpoint and subscriptions to the subscription
                // endpoint; any other item type is reported as status 1 with no server call.
                if ((itemType2 == itemType ? 1 : null) != null) {
                    // Status 0 carries the error text; status 1 marks success with a null SKU.
                    tokenCallback = new TokenCallback() {
                        @Override
                        public final void onTokenError(String str) {
                            pd.listener.onStatusMessage(0, str);
                        }

                        @Override
                        public final void onSuccess() {
                            pd.listener.onStatusMessage(1, null);
                        }
                    };
                    // Flag 0 is Base64.DEFAULT, so the encoded receipt is padded and broken into
                    // lines.
                    String encodeToString = Base64.encodeToString(unifiedPurchasePayload.toString().getBytes(), 0);
                    ServicePlusManager instance = ServicePlusManager.INSTANCE;
                    String sku = purchaseResponse.getReceipt().getSku();
                    // Throws if ServicePlusManager was never initialized. Before the app config
                    // arrives, the upload is skipped and the purchase is treated as a success.
                    if (instance.initialized) {
                        if (instance.appConfigReceived) {
                            RequestParams params = new RequestParams("receipt", encodeToString);
                            // For example, SKU "gold" gives baseUrl +
                            // "v5/markets/amazon/purchase/issue/gold", because File.separator is
                            // "/" on Android.
                            String str = instance.baseUrl + "v5/markets/amazon/purchase/issue" + File.separator + sku;
                            Runnable issueTask = new IssuePurchaseTask(instance, str, params, tokenCallback, sku);
                            // The task always runs on the main thread: directly when already
                            // there, otherwise posted to the main looper.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                issueTask.run();
                            } else {
                                new Handler(Looper.getMainLooper()).post(issueTask);
                            }
                        } else {
                            tokenCallback.onSuccess();
                        }
                    } else {
                        throw new IllegalStateException("ServicePlusManager has not been initialized");
                    }
                } else if (purchaseResponse.getReceipt().getItemType() == ItemType.SUBSCRIPTION) {
                    // The subscription start and end dates, formatted by
                    // PurchaseDispatcher.formatDate, are nested under "subscriptionPeriod" in the
                    // payload.
                    SubscriptionPeriod subscriptionPeriod = purchaseResponse.getReceipt().getSubscriptionPeriod();
                    JSONObject jSONObject = new JSONObject();
                    try {
                        jSONObject.put("startDate", PurchaseDispatcher.formatDate(subscriptionPeriod.getStartDate()));
                        jSONObject.put("endDate", PurchaseDispatcher.formatDate(subscriptionPeriod.getEndDate()));
                        unifiedPurchasePayload.put("subscriptionPeriod", jSONObject);
                    } catch (JSONException e2) {
                        pd.listener.onStatusMessage(2, purchaseResponse.getReceipt().getSku());
                    }
                    // Unlike the entitlement path, success here reports status 1 with the SKU.
                    ErrorCallback errorCallback = new ErrorCallback() {
                        @Override
                        public final void onError(String str) {
                            pd.listener.onStatusMessage(0, str);
                        }

                        @Override
                        public final void onSuccess() {
                            pd.listener.onStatusMessage(1, purchaseResponse.getReceipt().getSku());
                        }
                    };
                    String encodeToString2 = Base64.encodeToString(unifiedPurchasePayload.toString().getBytes(), 0);
                    ServicePlusManager instance2 = ServicePlusManager.INSTANCE;
                    String sku2 = purchaseResponse.getReceipt().getSku();
                    if (instance2.initialized) {
                        if (instance2.appConfigReceived) {
                            RequestParams params2 = new RequestParams("receipt", encodeToString2);
                            String str2 = instance2.baseUrl + "v5/markets/amazon/purchase/subscription" + File.separator + sku2;
                            Runnable subscriptionTask = new SubscriptionPurchaseTask(instance2, str2, params2, errorCallback, sku2);
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                subscriptionTask.run();
                            } else {
                                new Handler(Looper.getMainLooper()).post(subscriptionTask);
                            }
                        } else {
                            errorCallback.onSuccess();
                        }
                    } else {
                        throw new IllegalStateException("ServicePlusManager has not been initialized");
                    }
                } else {
                    pd.listener.onStatusMessage(1, purchaseResponse.getReceipt().getSku());
                }
            }
            return;
        }
        // The failed item is rebuilt from the pending SKU, not from the response, and the slot is
        // cleared so a new purchase can start. ALREADY_ENTITLED gives 6, INVALID_SKU gives 5, and
        // every other status gives 1.
        String str3 = pendingSku;
        pendingSku = null;
        switch (purchaseResponse.getPurchaseRequestStatus()) {
            case ALREADY_ENTITLED:
                i = 6;
                break;
            case INVALID_SKU:
                i = 5;
                break;
            default:
                break;
        }
        callback.onPurchaseFinished(i, new PurchaseItem(str3));
    }

    @Override
    public final void initialize(Context context, String str, PurchaseListener purchaseListener) {
        this.callback = purchaseListener;
        // The dispatcher is created before registration so that SDK callbacks never see it as
        // null.
        this.dispatcher = new PurchaseDispatcher(this);
        PurchasingManager.registerObserver(this);
        this.callback.onSetupFinished(0);
        // Context is set after onSetupFinished(0), so a listener that calls back into this synchronously
        // must not need context yet.
        this.context = context;
        pendingSku = null;
    }

    @Override
    public final void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Object obj;
        super.onPurchaseUpdatesResponse(purchaseUpdatesResponse);
        // On failure the offset is not saved, so the next startSetup asks again from the same
        // point.
        if (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesRequestStatus.SUCCESSFUL) {
            this.callback.onVerificationFinished(1, false);
            return;
        }
        // The offset is saved before the receipts are handled. If processing later reports a
        // nonzero status, onStatus removes the key, and the next request starts from BEGINNING.
        this.context.getSharedPreferences("amazon_update_offset", 0).edit().putString("amazon_update_offset", purchaseUpdatesResponse.getOffset().toString()).apply();
        // Revoked SKUs count only toward this emptiness check; they are not put in the upload.
        if (purchaseUpdatesResponse.getReceipts().isEmpty() && purchaseUpdatesResponse.getRevokedSkus().isEmpty()) {
            obj = 1;
        } else {
            obj = null;
        }
        if (obj != null) {
            this.callback.onVerificationFinished(0, false);
            return;
        }
        final PurchaseDispatcher pd = this.dispatcher;
        if (pd.listener != null) {
            // Status 0 is sent before the upload starts.
            pd.listener.onStatus(0);
        }
        JSONArray jSONArray = new JSONArray();
        JSONObject jSONObject = new JSONObject();
        try {
            int i = 0;
            // Each receipt becomes its own Base64 JSON string at index 0, 1, 2 and so on. The
            // whole {"receipts": [...]} object is then Base64-encoded again as the "updates"
            // parameter.
            for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                JSONObject jSONObject2 = new JSONObject();
                jSONObject2.put("sku", receipt.getSku());
                jSONObject2.put("token", receipt.getPurchaseToken());
                jSONObject2.put("itemType", receipt.getItemType().toString());
                jSONObject2.put("userId", purchaseUpdatesResponse.getUserId());
                if (receipt.getItemType() == com.amazon.inapp.purchasing.Item.ItemType.SUBSCRIPTION) {
                    JSONObject jSONObject3 = new JSONObject();
                    jSONObject3.put("startDate", PurchaseDispatcher.formatDate(receipt.getSubscriptionPeriod().getStartDate()));
                    jSONObject3.put("endDate", PurchaseDispatcher.formatDate(receipt.getSubscriptionPeriod().getEndDate()));
                    jSONObject2.put("subscriptionPeriod", jSONObject3);
                }
                int i2 = i + 1;
                jSONArray.put(i, new String(Base64.encode(jSONObject2.toString().getBytes(), 0)));
                i = i2;
            }
            jSONObject.put("receipts", jSONArray);
        } catch (JSONException e) {
            pd.listener.onStatus(2);
            e.printStackTrace();
        }
        String encodeToString = Base64.encodeToString(jSONObject.toString().getBytes(), 0);
        // An empty server result maps to status 0 and a loaded result to status 1.
        LoadCallback loadCallback = new LoadCallback() {
            @Override
            public final void onEmpty() {
                pd.listener.onStatus(0);
            }

            @Override
            public final void onLoaded() {
                pd.listener.onStatus(1);
            }
        };
        ServicePlusManager instance = ServicePlusManager.INSTANCE;
        if (instance.initialized) {
            if (instance.appConfigReceived) {
                RequestParams params = new RequestParams("updates", encodeToString);
                String str = instance.baseUrl + "v5/markets/amazon/update_purchases";
                Runnable updatesTask = new UpdatePurchasesTask(instance, str, params, loadCallback);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    updatesTask.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(updatesTask);
                }
            } else {
                // Without the app config, the upload is skipped and reported as loaded.
                loadCallback.onLoaded();
            }
            // When more pages remain, startSetup runs again with the offset just saved. This
            // happens right after the upload is dispatched, not after it completes.
            if (purchaseUpdatesResponse.isMore()) {
                startSetup();
                return;
            }
            return;
        }
        throw new IllegalStateException("ServicePlusManager has not been initialized");
    }

    @Override
    public final void launchPurchase(Activity activity, PurchaseItem purchaseItem, String str) {
        // If a purchase is already pending, the new item is reported with code 2. Execution then
        // goes on: pendingSku is replaced with the new SKU and the request is sent.
        if (!(pendingSku == null)) {
            this.callback.onPurchaseFinished(2, purchaseItem);
        }
        pendingSku = purchaseItem.sku;
        // The SDK delivers the outcome asynchronously to onPurchaseResponse.
        PurchasingManager.initiatePurchaseRequest(purchaseItem.sku);
    }

    @Override
    public final void dispose() {
    }

    @Override
    public final void startSetup() {
        pendingSku = null;
        // Reads from BEGINNING when no offset is stored, as on a first run or after onStatus
        // removed the key.
        Offset offset = Offset.BEGINNING;
        String string = this.context.getSharedPreferences("amazon_update_offset", 0).getString("amazon_update_offset", null);
        if (string != null) {
            offset = Offset.fromString(string);
        }
        PurchasingManager.initiatePurchaseUpdatesRequest(offset);
    }

    @Override
    public final boolean isOwned(PurchaseItem purchaseItem) {
        // Ownership is not tracked by this provider; every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void queryDetails(Collection<PurchaseItem> collection) {
        // The SKUs are collected in a set, so duplicate items collapse into one request entry.
        Set<String> hashSet = new HashSet<>();
        for (PurchaseItem purchaseItem : collection) {
            hashSet.add(purchaseItem.sku);
        }
        // An empty collection is answered at once with code 1 and no SDK request; otherwise the
        // result arrives in onItemDataResponse.
        if (hashSet.isEmpty()) {
            this.callback.onProductDetailsReceived(1, collection);
            return;
        }
        PurchasingManager.initiateItemDataRequest(hashSet);
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
    }

    @Override
    public final void onStatusMessage(int i, String str) {
        // Clearing the pending SKU lets the next launchPurchase go ahead without code 2.
        pendingSku = null;
        // Any nonzero status becomes purchase code 3 and status 0 passes through as 0. For
        // example, (2, "gold") gives onPurchaseFinished(3, item "gold").
        if (i != 0) {
            this.callback.onPurchaseFinished(3, new PurchaseItem(str));
            return;
        }
        this.callback.onPurchaseFinished(i, new PurchaseItem(str));
    }

    @Override
    public final void onStatus(int i) {
        // A nonzero status drops the saved offset, so the next startSetup re-reads from BEGINNING,
        // and reports verification code 3.
        if (i != 0) {
            this.context.getSharedPreferences("amazon_update_offset", 0).edit().remove("amazon_update_offset").apply();
            this.callback.onVerificationFinished(3, false);
            return;
        }
        this.callback.onVerificationFinished(0, true);
    }
}
