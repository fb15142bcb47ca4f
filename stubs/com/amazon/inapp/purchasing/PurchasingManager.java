// Stand-in for the Amazon In-App Purchasing SDK v1 (com.amazon.inapp.purchasing, not served): the entry
// point. It answers like the SDK's sandbox where nothing is paid. The catalog is the SDK tester's file
// amazon.sdktester.json in external storage ({"sku": {"itemType": "ENTITLED", "price": 0.99}, ...});
// SKUs not in it are unavailable. A purchase of a catalog item ends unpaid (FAILED: the user backed
// out), of any other SKU with INVALID_SKU; nothing is owned, so purchase updates bring no receipts.
// Answers go to the registered observer on the main thread.
package com.amazon.inapp.purchasing;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager {
    private static final String USER_ID = "standin-" + UUID.randomUUID();
    private static BasePurchasingObserver observer;

    private PurchasingManager() {
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        // Unlike the SDK, which calls the observer's onSdkAvailable after an observer registers,
        // this stub only keeps the observer.
        observer = purchasingObserver;
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        JSONObject catalog = catalog();
        ItemDataResponse response;
        if (catalog == null) {
            response = new ItemDataResponse(ItemDataResponse.ItemDataRequestStatus.FAILED, null);
        } else {
            Map<String, Item> items = new HashMap<>();
            for (String sku : skus) {
                JSONObject entry = catalog.optJSONObject(sku);
                if (entry != null) {
                    items.put(sku, new Item(Item.ItemType.valueOf(entry.optString("itemType", "ENTITLED")),
                            NumberFormat.getCurrencyInstance(Locale.US).format(entry.optDouble("price", 0))));
                }
            }
            response = new ItemDataResponse(items.size() == skus.size()
                    ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                    : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, items);
        }
        return answer(response);
    }

    public static String initiatePurchaseRequest(String sku) {
        JSONObject catalog = catalog();
        // Unlike the SDK tester, which completes a purchase of a catalog item, this stub always
        // answers FAILED for it.
        PurchaseResponse response = new PurchaseResponse(USER_ID, null,
                catalog == null || catalog.has(sku)
                        ? PurchaseResponse.PurchaseRequestStatus.FAILED
                        : PurchaseResponse.PurchaseRequestStatus.INVALID_SKU);
        return answer(response);
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(USER_ID,
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                Collections.<Receipt>emptySet(), Collections.<String>emptySet(), offset, false);
        return answer(response);
    }

    /** The tester's catalog; empty when there is no file, null when it cannot be read. */
    private static JSONObject catalog() {
        File file = new File(Environment.getExternalStorageDirectory(), "amazon.sdktester.json");
        try {
            return file.exists() ? new JSONObject(FileUtils.readFileToString(file, "UTF-8")) : new JSONObject();
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** Hands the response to the observer on the main thread; returns the request id. */
    private static String answer(final Object response) {
        final BasePurchasingObserver target = observer;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (response instanceof ItemDataResponse) {
                        target.onItemDataResponse((ItemDataResponse) response);
                    } else if (response instanceof PurchaseResponse) {
                        target.onPurchaseResponse((PurchaseResponse) response);
                    } else {
                        target.onPurchaseUpdatesResponse((PurchaseUpdatesResponse) response);
                    }
                }
            });
        }
        return UUID.randomUUID().toString();
    }
}
