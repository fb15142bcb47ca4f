// Stand-in for the Google Play Store's in-app billing v3 service (not served), bound with the intent the
// app uses (action com.android.vending.billing.InAppBillingService.BIND, package com.android.vending).
// It answers as a store where nothing is paid: billing is supported, each asked SKU that is on sale gets
// its details (the catalogue a test's own call, sell, fills as the developer console would), nothing is
// owned, and a purchase ends unpaid: its buy screen (BuyActivity) returns "user canceled". Only a test's
// own call (own) may give it an owned item, whose purchase data it signs with its own key (licenseKey is
// the public half).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.b.a.a.a_2;

import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class InAppBillingService extends Service {

    /** Owned purchases by type ("inapp", "subs"): sku -> {purchase data, signature}. */
    private final Map<String, Map<String, String[]>> owned = new HashMap<>();
    /** Products on sale: "type sku" -> their details (JSON). */
    private final Map<String, String> catalogue = new HashMap<>();
    private KeyPair keys;

    private final a_2.a binder = new a_2.a() {
        @Override
        public int a(int apiVersion, String packageName, String type) {
            return apiVersion == 3 && isType(type) ? 0 : 3;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) {
            if (apiVersion != 3 || !isType(type) || skusBundle == null
                    || skusBundle.getStringArrayList("ITEM_ID_LIST") == null) {
                return response(5);
            }
            ArrayList<String> details = new ArrayList<>();
            synchronized (catalogue) {
                // Google Play takes at most 20 SKUs in one call; this stub answers for any number.
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    // a SKU that is not on sale is left out
                    if (catalogue.containsKey(type + " " + sku)) {
                        details.add(catalogue.get(type + " " + sku));
                    }
                }
            }
            Bundle result = response(0);
            result.putStringArrayList("DETAILS_LIST", details);
            return result;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            if (apiVersion != 3 || !isType(type)) {
                return response(5);
            }
            if (ownedOf(type).containsKey(sku)) {
                return response(7);
            }
            Intent buy = new Intent(InAppBillingService.this, BuyActivity.class)
                    .putExtra("sku", sku).putExtra("type", type);
            Bundle result = response(0);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buy,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return result;
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
            if (apiVersion != 3 || !isType(type)) {
                return response(5);
            }
            // The continuation token is ignored, and every owned item comes in one answer. Google
            // Play may split them, with INAPP_CONTINUATION_TOKEN pointing to the rest.
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            synchronized (owned) {
                for (Map.Entry<String, String[]> purchase : ownedOf(type).entrySet()) {
                    skus.add(purchase.getKey());
                    data.add(purchase.getValue()[0]);
                    signatures.add(purchase.getValue()[1]);
                }
            }
            Bundle result = response(0);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Test hook standing for a product the developer put on sale, at this price (micros) and currency. */
    public void sell(String type, String sku, long priceMicros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("productId", sku);
        item.put("type", type);
        item.put("price", format.format(priceMicros / 1e6));
        item.put("price_amount_micros", priceMicros);
        item.put("price_currency_code", currencyCode);
        synchronized (catalogue) {
            catalogue.put(type + " " + sku, new JSONObject(item).toString());
        }
    }

    /**
     * Test hook standing for a sale the store recorded: the item of this type is owned from now on,
     * with the given purchase token.
     */
    public void own(String type, String sku, String purchaseToken) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", "standin." + purchaseToken);
        data.put("packageName", getPackageName());
        data.put("productId", sku);
        data.put("purchaseTime", System.currentTimeMillis());
        data.put("purchaseState", 0);
        data.put("purchaseToken", purchaseToken);
        String json = new JSONObject(data).toString();
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys().getPrivate());
            signer.update(json.getBytes("UTF-8"));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            synchronized (owned) {
                ownedOf(type).put(sku, new String[] { json, signature });
            }
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public key that signs purchase data (Base64 X.509), as the developer console shows it. */
    public String licenseKey() {
        return Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private synchronized KeyPair keys() {
        if (keys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keys = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return keys;
    }

    private Map<String, String[]> ownedOf(String type) {
        synchronized (owned) {
            Map<String, String[]> items = owned.get(type);
            if (items == null) {
                items = new LinkedHashMap<>();
                owned.put(type, items);
            }
            return items;
        }
    }

    static boolean isType(String type) {
        return "inapp".equals(type) || "subs".equals(type);
    }

    static Bundle response(int code) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", code);
        return result;
    }

    /** The store's buy screen: the user backs out, so the purchase ends unpaid (RESPONSE_CODE 1). */
    public static class BuyActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            finish();
        }
    }
}
