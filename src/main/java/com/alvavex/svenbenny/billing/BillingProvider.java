package com.alvavex.svenbenny.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collection;

/**
 * Store backend driven by BillingHelper. It reports back through the PurchaseListener passed to
 * initialize.
 */
public interface BillingProvider {
    void initialize(Context context, String publicKey, PurchaseListener listener);
    void startSetup();
    void dispose();
    void launchPurchase(Activity activity, PurchaseItem item, String purchaseToken);
    void queryDetails(Collection<PurchaseItem> items);
    boolean isOwned(PurchaseItem item);
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
