/*
 * Sets task.successFlags[0] only for status 200 or 201, so a 204 leaves it as it was. Either
 * override counts task.latch down exactly once.
 */
package com.alvavex.svenbenny.serviceplus;

import java.net.HttpURLConnection;

final class ServicePlusManager$12$1 extends com.f.a.a.d_2 {
  final ServicePlusManager$12 task;

  ServicePlusManager$12$1(ServicePlusManager$12 task) {
    this.task = task;
  }

  @Override
  public final void a(int statusCode, byte[] bytes) {
    if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) task.successFlags[0] = true;
    task.latch.countDown();
  }

  @Override
  public final void a(Throwable throwable) {
    task.latch.countDown();
  }
}
