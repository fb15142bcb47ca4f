/*
 * When run, this Runnable hands its stored url and a new ServicePlusManager$1$1 handler to
 * manager.httpHelper.a.
 */
package com.alvavex.svenbenny.serviceplus;

final class ServicePlusManager$1 implements Runnable {
  final ServicePlusManager manager;
  final String url;

  ServicePlusManager$1(ServicePlusManager manager, final String url) {
    this.manager = manager;
    this.url = url;
  }

  @Override
  public final void run() {
    manager.httpHelper.a(url, new ServicePlusManager$1$1(this));
  }
}
