/*
 * When run, this public Runnable passes url, params and a ServicePlusManager$3$1 handler to
 * manager.httpHelper.b, where the similar $2 and $4 tasks call a. The SubscriptionListener hears
 * back through that handler.
 */
package com.alvavex.svenbenny.serviceplus;

import com.f.a.a.p;

public final class ServicePlusManager$3 implements Runnable {
  final ServicePlusManager manager;
  final String url;
  final p params;
  final SubscriptionListener callback;

  public ServicePlusManager$3(ServicePlusManager manager, final String url, final p params, SubscriptionListener callback) {
    this.manager = manager;
    this.url = url;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public final void run() {
    manager.httpHelper.b(url, params, new ServicePlusManager$3$1(this));
  }
}
