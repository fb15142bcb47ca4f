/*
 * Reports to task.listener: the status-and-bytes override calls onComplete whatever the status,
 * and the throwable override calls onFailure.
 */
package com.alvavex.svenbenny.serviceplus;

final class ServicePlusManager$11$1 extends com.f.a.a.d_2 {
  final ServicePlusManager$11 task;

  ServicePlusManager$11$1(ServicePlusManager$11 task) {
    this.task = task;
  }

  @Override
  public final void a(int statusCode, byte[] bytes) {
    task.listener.onComplete();
  }

  @Override
  public final void a(Throwable throwable) {
    task.listener.onFailure();
  }
}
