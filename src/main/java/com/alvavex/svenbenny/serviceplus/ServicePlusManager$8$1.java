/*
 * The status-and-bytes override calls task.callback.onTokenError with task.value whatever the
 * status, and the throwable override calls onSuccess.
 */
package com.alvavex.svenbenny.serviceplus;

final class ServicePlusManager$8$1 extends com.f.a.a.d_2 {
  final ServicePlusManager$8 task;

  ServicePlusManager$8$1(ServicePlusManager$8 task) {
    this.task = task;
  }

  @Override
  public final void a(int statusCode, byte[] bytes) {
    task.callback.onTokenError(task.value);
  }

  @Override
  public final void a(Throwable throwable) {
    task.callback.onSuccess();
  }
}
