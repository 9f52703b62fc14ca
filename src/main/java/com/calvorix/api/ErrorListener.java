package com.calvorix.api;

import com.calvorix.api.responses.ApiErrorResponse;

/**
 * Failure callback shared by every API listener.
 */
public interface ErrorListener {
  /**
   * ApiRequest calls this on the main thread, with the exception and the status code.
   */
  void onError(ApiErrorResponse result);
}
