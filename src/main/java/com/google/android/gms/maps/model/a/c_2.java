/*
 * Client-side binder proxy that fetches a Tile for tile coordinates x, y and a zoom level. It
 * writes the interface token and the three ints, calls transaction 1, then rethrows any remote
 * exception. A nonzero flag in the reply means a Tile follows, read through the Tile.a creator; a
 * zero flag yields null. Both parcels are recycled in the finally block, even when an exception is
 * thrown.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.j;

final class c_2 implements a_2 {
   private IBinder a;

   c_2(IBinder binder) {
      this.a = binder;
   }

   @Override
   public final Tile a(int x, int y, int zoom) throws RemoteException {
      Tile tile;
      label42: {
         Parcel data = Parcel.obtain();
         Parcel reply = Parcel.obtain();

         try {
            data.writeInterfaceToken("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
            data.writeInt(x);
            data.writeInt(y);
            data.writeInt(zoom);
            this.a.transact(1, data, reply, 0);
            reply.readException();
            if(reply.readInt() != 0) {
               j creator = Tile.a;
               tile = creator.a(reply);
               break label42;
            }
         } finally {
            reply.recycle();
            data.recycle();
         }

         tile = null;
      }

      return tile;
   }

   @Override
   public final IBinder asBinder() {
      return this.a;
   }
}
