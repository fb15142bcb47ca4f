/*
 * The status-and-bytes override calls task.callback.onCompleteWithSuccess with true only for
 * status 200 or 201, so a 204 gives false. The throwable override calls onComplete with no result.
 */
package com.alvavex.svenbenny.serviceplus;

import java.net.HttpURLConnection;

final class ServicePlusManager$2$1 extends com.f.a.a.d_2 {
  final ServicePlusManager$2 task;

  ServicePlusManager$2$1(ServicePlusManager$2 task) {
    this.task = task;
  }

  @Override
  public final void a(int statusCode, byte[] bytes) {
    task.callback.onCompleteWithSuccess(statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED);
  }

  @Override
  public final void a(Throwable throwable) {
    task.callback.onComplete();
  }
}
