package com.alvavex.svenbenny.serviceplus;

import com.f.a.a.p;

/**
 * Runnable that sends params to url and reports the outcome to callback through the nested
 * handler.
 */
public final class ServicePlusManager$10 implements Runnable {
  final ServicePlusManager manager;
  final String url;
  final p params;
  final LoadCallback callback;

  public ServicePlusManager$10(ServicePlusManager manager, final String url, final p params, LoadCallback callback) {
    this.manager = manager;
    this.url = url;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public final void run() {
    manager.httpHelper.a(url, params, new ServicePlusManager$10$1(this));
  }
}
