/*
 * Main-thread Handler that takes the Intent from each message and adds it to its owner's b
 * collection.
 */
package com.google.android.gms.d;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class a$1 extends Handler {
   final a_2 a;

   a$1(a_2 owner, Looper looper) {
      super(looper);
      this.a = owner;
   }

   @Override
   public final void handleMessage(Message message) {
      Intent intent = (Intent)message.obj;
      this.a.b.add(intent);
   }
}
