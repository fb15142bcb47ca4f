/*
 * This Jackson TypeReference subclass carries List<ServicePlusSubscription> in its generic
 * supertype, which lets readValue bind the reply into that list type.
 */
package com.alvavex.svenbenny.serviceplus;

import com.fasterxml.jackson.core.type.TypeReference;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.List;

final class ServicePlusManager$6$1$1 extends TypeReference<List<ServicePlusSubscription>> {
  ServicePlusManager$6$1$1(ServicePlusManager$6$1 handler) {
  }
}
