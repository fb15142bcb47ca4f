/*
 * This Runnable reads urlBuilder only when run and passes the resulting URL with a
 * ServicePlusManager$6$1 handler to manager.httpHelper.a. Results reach the
 * ServicePlusSubscriptionsListener from that handler.
 */
package com.alvavex.svenbenny.serviceplus;

final class ServicePlusManager$6 implements Runnable {
  final ServicePlusManager manager;
  final StringBuilder urlBuilder;
  final ServicePlusSubscriptionsListener callback;

  ServicePlusManager$6(ServicePlusManager manager, StringBuilder urlBuilder, ServicePlusSubscriptionsListener callback) {
    this.manager = manager;
    this.urlBuilder = urlBuilder;
    this.callback = callback;
  }

  @Override
  public final void run() {
    manager.httpHelper.a(urlBuilder.toString(), new ServicePlusManager$6$1(this));
  }
}
