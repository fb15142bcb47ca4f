/*
 * Completes InAppBillingHandler setup once the billing service binds. It checks in-app support,
 * then subscription support, records the results in the handler's shared fields, and tells the
 * listener whether setup worked. On disconnect it clears the handler's service reference so later
 * calls see no service.
 */
package com.alvavex.svenbenny.billing.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class BillingServiceConnection implements ServiceConnection {

    final InAppBillingHandler handler;

    BillingServiceConnection(InAppBillingHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        InAppBillingHandler.logDebug("Billing service disconnected.");
        handler.billingService = null;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A handler disposed before the bind completes is left untouched, and its listener is
        // never called.
        if (handler.disposed) {
            InAppBillingHandler.logDebug("Billing service connected, but handler is disposed.");
            return;
        }

        InAppBillingHandler.logDebug("Billing service connected.");
        handler.billingService = com.b.a.a.a_2.a.a(service);
        String packageName = handler.context.getPackageName();

        try {
            InAppBillingHandler.logDebug("Checking for in-app billing version 3 support.");

            // Response 0 means version 3 supports in-app items. Anything else ends setup with code
            // 1 and subscriptions marked unsupported, and initialized stays unset.
            int response = handler.billingService.a(3, packageName, "inapp");
            if (response != 0) {
                if (handler.listener != null) {
                    handler.listener.onSetupFinished(1);
                }
                handler.subscriptionsSupported = false;
                return;
            }

            InAppBillingHandler.logDebug("In-app billing version 3 supported for " + packageName);

            // check for v3 subscriptions support
            response = handler.billingService.a(3, packageName, "subs");
            // Missing subscription support does not fail setup; subscriptionsSupported is simply
            // left as it was.
            if (response == 0) {
                InAppBillingHandler.logDebug("Subscriptions AVAILABLE.");
                handler.subscriptionsSupported = true;
            } else {
                InAppBillingHandler.logDebug("Subscriptions NOT AVAILABLE. Response: " + response);
            }

            handler.initialized = true;
        } catch (RemoteException e) {
            // A remote failure during either check reports code 1 and skips the success callback.
            if (handler.listener != null) {
                handler.listener.onSetupFinished(1);
            }
            e.printStackTrace();
            return;
        }
        if (handler.listener != null) {
            handler.listener.onSetupFinished(0);
        }
    }
}
