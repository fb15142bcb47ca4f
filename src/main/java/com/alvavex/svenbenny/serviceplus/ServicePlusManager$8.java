package com.alvavex.svenbenny.serviceplus;

import com.f.a.a.p;

/**
 * Runnable that sends params to url and keeps value so the handler can pass it to the token
 * callback.
 */
public final class ServicePlusManager$8 implements Runnable {
  final ServicePlusManager manager;
  final String url;
  final p params;
  final TokenCallback callback;
  final String value;

  public ServicePlusManager$8(ServicePlusManager manager, final String url, final p params, TokenCallback callback, String value) {
    this.manager = manager;
    this.url = url;
    this.params = params;
    this.callback = callback;
    this.value = value;
  }

  @Override
  public final void run() {
    manager.httpHelper.a(url, params, new ServicePlusManager$8$1(this));
  }
}
