package com.alvavex.svenbenny.serviceplus;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;

import java.io.IOException;
import java.util.List;

/**
 * Parses the issue list; parse or transport failures call no callback, so the listener hears
 * nothing.
 */
final class ServicePlusManager$5$1 extends com.f.a.a.d_2 {
  final ServicePlusManager$5 task;

  ServicePlusManager$5$1(ServicePlusManager$5 task) {
    this.task = task;
  }

  @Override
  public final void a(int statusCode, byte[] response) {
    try {
      // The raw tree is saved before typed parsing, so it is stored even if mapping then fails.
      task.manager.saveIssues(task.manager.mapper.readTree(response));
      List<ServicePlusIssue> issues = task.manager.mapper.readValue(response, new ServicePlusManager$5$1$1(this));

      for (ServicePlusIssue issue : issues) {
        issue.setUpToDate(true);
        // An issue is marked entitled only when a library with entitlements exists and lists its
        // id; otherwise the flag keeps its default.
        if(task.manager.library != null && task.manager.library.getEntitlements() != null && task.manager.library.getEntitlements().contains(issue.getId())) {
          issue.setEntitled(true);
        }
      }

      task.callback.onIssuesLoaded(issues);
    } catch (JsonParseException jsonParseException) {
      // Failures are not reported to the listener.
    } catch (JsonMappingException jsonMappingException) {
      // Failures are not reported to the listener.
    } catch (IOException ioException) {
      // Failures are not reported to the listener.
    }
  }

  @Override
  public final void a(Throwable throwable) {
    // Failures are not reported to the listener.
  }
}
