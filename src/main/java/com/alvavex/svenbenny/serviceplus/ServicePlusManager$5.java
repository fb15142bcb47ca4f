/*
 * This Runnable reads urlBuilder only when run, so edits made before then are included. It passes
 * the URL and a ServicePlusManager$5$1 handler to manager.httpHelper.a.
 */
package com.alvavex.svenbenny.serviceplus;

final class ServicePlusManager$5 implements Runnable {
  final ServicePlusManager manager;
  final StringBuilder urlBuilder;
  final IssueListener callback;

  ServicePlusManager$5(ServicePlusManager manager, StringBuilder urlBuilder, IssueListener callback) {
    this.manager = manager;
    this.urlBuilder = urlBuilder;
    this.callback = callback;
  }

  @Override
  public final void run() {
    manager.httpHelper.a(urlBuilder.toString(), new ServicePlusManager$5$1(this));
  }
}
