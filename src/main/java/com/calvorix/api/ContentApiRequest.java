package com.calvorix.api;

import com.calvorix.api.responses.ApiResponse;

/**
 * A request for the content feeds; sent like any ApiRequest.
 */
public abstract class ContentApiRequest<T extends ApiResponse> extends ApiRequest<T> {

  /**
   * Adds no behaviour; it only passes the params and listener on.
   */
  public ContentApiRequest(ApiGlobalParams params, ErrorListener listener) {
    super(params, listener);
  }
}
