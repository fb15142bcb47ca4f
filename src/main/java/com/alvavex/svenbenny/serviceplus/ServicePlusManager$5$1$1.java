/*
 * This Jackson TypeReference subclass carries List<ServicePlusIssue> in its generic supertype,
 * which lets readValue bind the reply into that list type.
 */
package com.alvavex.svenbenny.serviceplus;

import com.fasterxml.jackson.core.type.TypeReference;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;

import java.util.List;

final class ServicePlusManager$5$1$1 extends TypeReference<List<ServicePlusIssue>> {
  ServicePlusManager$5$1$1(ServicePlusManager$5$1 handler) {
  }
}
