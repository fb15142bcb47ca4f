/*
 * Sends one HTTP POST of params to url through the manager's httpHelper each time run is called,
 * and reports the result to callback from the asynchronous response handler. Nothing is sent at
 * construction; the task only holds its inputs, so it can be queued and run later.
 */
package com.alvavex.svenbenny.serviceplus;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public final class SubscriptionPurchaseTask implements Runnable {
  final ServicePlusManager manager;
  final String url;
  final RequestParams params;
  final ErrorCallback callback;
  /**
   * Handed unchanged to onError; the other outcome does not use it.
   */
  final String value;

  public SubscriptionPurchaseTask(ServicePlusManager manager, final String url, final RequestParams params, ErrorCallback callback, String value) {
    this.manager = manager;
    this.url = url;
    this.params = params;
    this.callback = callback;
    this.value = value;
  }

  @Override
  public final void run() {
    manager.httpHelper.post(url, params, new AsyncHttpResponseHandler() {
      // A 2xx response calls onError with value; an error status or a failed request calls
      // onSuccess.
      @Override
      public final void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        callback.onError(value);
      }

      @Override
      public final void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        callback.onSuccess();
      }
    });
  }
}
