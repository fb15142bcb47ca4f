/*
 * When run, this Runnable passes its url, with null in the first and third slots, to
 * manager.httpHelper.a, along with a ServicePlusManager$11$1 that reports to listener.
 */
package com.alvavex.svenbenny.serviceplus;

final class ServicePlusManager$11 implements Runnable {
  final ServicePlusManager manager;
  final String url;
  final DownloadListener listener;

  ServicePlusManager$11(ServicePlusManager manager, final String url, DownloadListener listener) {
    this.manager = manager;
    this.url = url;
    this.listener = listener;
  }

  @Override
  public final void run() {
    manager.httpHelper.a(null, url, null, new ServicePlusManager$11$1(this));
  }
}
