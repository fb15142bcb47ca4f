/*
 * Saves the raw subscriptions JSON, binds it into a List<ServicePlusSubscription> and hands that
 * list to task.callback.onSuccess. Parse, mapping or I/O errors, and the throwable override, call
 * onFailure instead.
 */
package com.alvavex.svenbenny.serviceplus;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.io.IOException;
import java.util.List;

final class ServicePlusManager$6$1 extends com.f.a.a.d_2 {
  final ServicePlusManager$6 task;

  ServicePlusManager$6$1(ServicePlusManager$6 task) {
    this.task = task;
  }

  @Override
  public final void a(int statusCode, byte[] response) {
    try {
      task.manager.saveSubscriptions(task.manager.mapper.readTree(response));
      // This is a second parse of the same bytes. If it fails, saveSubscriptions has already
      // received the tree, yet the listener still gets onFailure.
      List<ServicePlusSubscription> subscriptions = task.manager.mapper.readValue(response, new ServicePlusManager$6$1$1(this));
      task.callback.onSuccess(subscriptions);
    } catch (JsonParseException jsonParseException) {
      task.callback.onFailure();
    } catch (JsonMappingException jsonMappingException) {
      task.callback.onFailure();
    } catch (IOException ioException) {
      task.callback.onFailure();
    }
  }

  @Override
  public final void a(Throwable throwable) {
    task.callback.onFailure();
  }
}
