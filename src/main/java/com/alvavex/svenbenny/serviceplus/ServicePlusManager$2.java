/*
 * When run, this public Runnable passes its url, params and a ServicePlusManager$2$1 handler to
 * manager.httpHelper.a. The ServicePlusResultListener hears back through that handler.
 */
package com.alvavex.svenbenny.serviceplus;

import com.f.a.a.p;

public final class ServicePlusManager$2 implements Runnable {
  final ServicePlusManager manager;
  final String url;
  final p params;
  final ServicePlusResultListener callback;

  public ServicePlusManager$2(ServicePlusManager manager, final String url, final p params, ServicePlusResultListener callback) {
    this.manager = manager;
    this.url = url;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public final void run() {
    manager.httpHelper.a(url, params, new ServicePlusManager$2$1(this));
  }
}
