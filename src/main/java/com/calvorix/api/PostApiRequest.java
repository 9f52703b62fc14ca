/*
 * Overrides send so that ApiRequest's keyed parameters go out as a form POST. runApiCall's
 * single-value JSON path posts directly and never calls send, so only the multi-key form changes.
 */
package com.calvorix.api;

import com.calvorix.api.responses.ApiResponse;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * An ApiRequest sent as a form POST.
 */
public abstract class PostApiRequest<T extends ApiResponse> extends ApiRequest<T> {

  public PostApiRequest(ApiGlobalParams params, ErrorListener listener) {
    super(params, listener);
  }

  @Override
  protected void send(String url, RequestParams params, AsyncHttpResponseHandler handler) {
    sClient.post(url, params, handler);
  }
}
