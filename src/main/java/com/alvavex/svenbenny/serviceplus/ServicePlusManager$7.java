/*
 * When run, this Runnable passes its url and a new ServicePlusManager$7$1 handler to
 * manager.httpHelper.a.
 */
package com.alvavex.svenbenny.serviceplus;

final class ServicePlusManager$7 implements Runnable {
  final ServicePlusManager manager;
  final String url;

  ServicePlusManager$7(ServicePlusManager manager, final String url) {
    this.manager = manager;
    this.url = url;
  }

  @Override
  public final void run() {
    manager.httpHelper.a(url, new ServicePlusManager$7$1(this));
  }
}
