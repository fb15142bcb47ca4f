/*
 * The status-and-bytes override calls task.callback.onEmpty and the throwable override calls
 * onLoaded. Neither reads the status, the bytes or the throwable.
 */
package com.alvavex.svenbenny.serviceplus;

final class ServicePlusManager$10$1 extends com.f.a.a.d_2 {
  final ServicePlusManager$10 task;

  ServicePlusManager$10$1(ServicePlusManager$10 task) {
    this.task = task;
  }

  @Override
  public final void a(int statusCode, byte[] bytes) {
    task.callback.onEmpty();
  }

  @Override
  public final void a(Throwable throwable) {
    task.callback.onLoaded();
  }
}
