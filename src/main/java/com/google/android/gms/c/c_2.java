/*
 * Holds an IBinder and hands back that same binder from asBinder.
 */
package com.google.android.gms.c;

import android.os.IBinder;

final class c_2 implements a_2 {
   private IBinder a;

   c_2(IBinder binder) {
      this.a = binder;
   }

   @Override
   public final IBinder asBinder() {
      return this.a;
   }
}
