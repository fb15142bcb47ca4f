/*
 * Calls task.callback.onEmpty from the status-and-bytes override regardless of status or body, and
 * onFailure from the throwable override.
 */
package com.alvavex.svenbenny.serviceplus;

final class ServicePlusManager$3$1 extends com.f.a.a.d_2 {
  final ServicePlusManager$3 task;

  ServicePlusManager$3$1(ServicePlusManager$3 task) {
    this.task = task;
  }

  @Override
  public final void a(int statusCode, byte[] bytes) {
    task.callback.onEmpty();
  }

  @Override
  public final void a(Throwable throwable) {
    task.callback.onFailure();
  }
}
