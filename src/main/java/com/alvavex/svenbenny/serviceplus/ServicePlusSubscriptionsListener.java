/*
 * Callback that receives either a list of subscriptions on success or a bare failure notice.
 */
package com.alvavex.svenbenny.serviceplus;

import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.util.List;

public interface ServicePlusSubscriptionsListener {
    void onSuccess(List<ServicePlusSubscription> subscriptions);
    void onFailure();
}
