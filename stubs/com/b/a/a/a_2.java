// Stand-in for the Google Play in-app billing v3 service interface (not served: apps carry it as
// com.android.vending.billing.IInAppBillingService.aidl), under the name the code uses. What the aidl
// tool would make of it, for the four calls the app makes, all named a here as in the code:
// isBillingSupported, getSkuDetails, getBuyIntent and getPurchases. Stub a.a(IBinder) is asInterface.
package com.b.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface a_2 extends IInterface {

    /** isBillingSupported: 0 when the item type ("inapp" or "subs") can be bought. */
    int a(int apiVersion, String packageName, String type) throws RemoteException;

    /** getSkuDetails: skusBundle holds ITEM_ID_LIST; answers RESPONSE_CODE and DETAILS_LIST. */
    Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** getBuyIntent: answers RESPONSE_CODE and BUY_INTENT, the store's purchase screen. */
    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /** getPurchases: answers RESPONSE_CODE and the owned items' lists. */
    Bundle a(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /** Stub: the service side extends it; a(IBinder) gives the interface of a bound service. */
    abstract class a extends Binder implements a_2 {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public a() {
            attachInterface(this, DESCRIPTOR);
        }

        public static a_2 a(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a_2) {
                return (a_2) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Calls a service in another process (the Play Store) through its binder. */
        private static final class Proxy implements a_2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int a(int apiVersion, String packageName, String type) throws RemoteException {
                Parcel reply = call(0, apiVersion, packageName, type);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle)
                    throws RemoteException {
                return bundle(call(1, apiVersion, packageName, type, skusBundle));
            }

            @Override
            public Bundle a(int apiVersion, String packageName, String sku, String type,
                            String developerPayload) throws RemoteException {
                return bundle(call(2, apiVersion, packageName, sku, type, developerPayload));
            }

            @Override
            public Bundle a(int apiVersion, String packageName, String type, String continuationToken)
                    throws RemoteException {
                return bundle(call(3, apiVersion, packageName, type, continuationToken));
            }

            /** Writes the arguments in order (int, String or a non-null Bundle) and returns the reply. */
            private Parcel call(int method, Object... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object arg : args) {
                        if (arg instanceof Integer) {
                            data.writeInt((Integer) arg);
                        } else if (arg instanceof Bundle) {
                            data.writeInt(1);
                            ((Bundle) arg).writeToParcel(data, 0);
                        } else {
                            data.writeString((String) arg);
                        }
                    }
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION + method, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Bundle bundle(Parcel reply) {
                try {
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
