package com.alvavex.svenbenny.serviceplus;

import com.f.a.a.p;

/**
 * Runnable that sends params to url and keeps value so the handler can pass it to the error
 * callback.
 */
public final class ServicePlusManager$9 implements Runnable {
  final ServicePlusManager manager;
  final String url;
  final p params;
  final ErrorCallback callback;
  final String value;

  public ServicePlusManager$9(ServicePlusManager manager, final String url, final p params, ErrorCallback callback, String value) {
    this.manager = manager;
    this.url = url;
    this.params = params;
    this.callback = callback;
    this.value = value;
  }

  @Override
  public final void run() {
    manager.httpHelper.a(url, params, new ServicePlusManager$9$1(this));
  }
}
