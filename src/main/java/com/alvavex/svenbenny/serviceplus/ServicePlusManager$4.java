/*
 * When run, this Runnable passes url, params and a ServicePlusManager$4$1 handler to
 * manager.httpHelper.a. The handler reports back only through successFlags and latch.
 */
package com.alvavex.svenbenny.serviceplus;

import com.f.a.a.p;

import java.util.concurrent.CountDownLatch;

final class ServicePlusManager$4 implements Runnable {
  final ServicePlusManager manager;
  final String url;
  final p params;
  /**
   * The array is held by reference, so the handler's write to index 0 reaches whoever built this
   * task.
   */
  final boolean[] successFlags;
  final CountDownLatch latch;

  ServicePlusManager$4(ServicePlusManager manager, final String url, final p params, boolean[] successFlags, CountDownLatch latch) {
    this.manager = manager;
    this.url = url;
    this.params = params;
    this.successFlags = successFlags;
    this.latch = latch;
  }

  @Override
  public final void run() {
    manager.httpHelper.a(url, params, new ServicePlusManager$4$1(this));
  }
}
