/*
 * Sends one HTTP POST of params to url through the manager's httpHelper each time run is called,
 * and tells callback only which outcome occurred; the response body is never read.
 */
package com.alvavex.svenbenny.serviceplus;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public final class UpdatePurchasesTask implements Runnable {
  final ServicePlusManager manager;
  final String url;
  final RequestParams params;
  final LoadCallback callback;

  public UpdatePurchasesTask(ServicePlusManager manager, final String url, final RequestParams params, LoadCallback callback) {
    this.manager = manager;
    this.url = url;
    this.params = params;
    this.callback = callback;
  }

  @Override
  public final void run() {
    manager.httpHelper.post(url, params, new AsyncHttpResponseHandler() {
      // A 2xx response calls onEmpty; an error status or a failed request calls onLoaded.
      @Override
      public final void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
        callback.onEmpty();
      }

      @Override
      public final void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
        // Status, headers and throwable are dropped, so an error status and a failed connection
        // look the same here.
        callback.onLoaded();
      }
    });
  }
}
