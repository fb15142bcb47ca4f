/*
 * Handles what ServicePlusManager$1 requests: the status-and-bytes override saves the raw JSON,
 * binds it into task.manager.appConfig marked up to date, then posts a complete event. Parse or
 * I/O errors, and the throwable override, post that event built with the exception instead.
 */
package com.alvavex.svenbenny.serviceplus;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;

import java.io.IOException;

final class ServicePlusManager$1$1 extends com.f.a.a.d_2 {
  final ServicePlusManager$1 task;

  ServicePlusManager$1$1(ServicePlusManager$1 task) {
    this.task = task;
  }

  @Override
  public final void a(int statusCode, byte[] response) {
    try {
      task.manager.saveAppConfig(task.manager.mapper.readTree(response));
      // The same bytes are parsed a second time here. appConfig is replaced only if this binding
      // succeeds, so a mapping error leaves the earlier config in place.
      task.manager.appConfig = task.manager.mapper.readValue(response, AppConfig.class);
      task.manager.appConfig.setUpToDate(true);
      ServicePlusManager.access$2000(task.manager, false);
      ServicePlusManager.access$2400(task.manager, true);
      ServicePlusManager.access$1900(new ServicePlusGetAppConfigCompleteEvent());
    } catch (JsonParseException jsonParseException) {
      ServicePlusManager.access$2300(new ServicePlusGetAppConfigCompleteEvent(jsonParseException));
    } catch (JsonMappingException jsonMappingException) {
      ServicePlusManager.access$2300(new ServicePlusGetAppConfigCompleteEvent(jsonMappingException));
    } catch (IOException ioException) {
      ServicePlusManager.access$2300(new ServicePlusGetAppConfigCompleteEvent(ioException));
    }
  }

  @Override
  public final void a(Throwable throwable) {
    ServicePlusManager.access$2000(task.manager, false);
    if (task.manager.appConfig != null) {
      // The extra flag is true when the config already held is not marked up to date.
      ServicePlusManager.access$2300(new ServicePlusGetAppConfigCompleteEvent(new Exception(throwable), (!task.manager.appConfig.isUpToDate())));
    } else {
      ServicePlusManager.access$2300(new ServicePlusGetAppConfigCompleteEvent(new Exception(throwable)));
    }
  }
}
