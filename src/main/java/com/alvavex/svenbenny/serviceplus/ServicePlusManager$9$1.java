/*
 * The status-and-bytes override calls task.callback.onError with task.value whatever the status,
 * and the throwable override calls onSuccess.
 */
package com.alvavex.svenbenny.serviceplus;

final class ServicePlusManager$9$1 extends com.f.a.a.d_2 {
  final ServicePlusManager$9 task;

  ServicePlusManager$9$1(ServicePlusManager$9 task) {
    this.task = task;
  }

  @Override
  public final void a(int statusCode, byte[] bytes) {
    task.callback.onError(task.value);
  }

  @Override
  public final void a(Throwable throwable) {
    task.callback.onSuccess();
  }
}
