/*
 * Sends the signup form as a form POST to the "signup" endpoint; runApiCall adds the shared
 * api_key, version and user_token fields to the three given ones.
 */
package com.calvorix.api;

import com.calvorix.api.responses.ApiResponse;

/**
 * The web signup form, posted to "signup".
 */
public abstract class ApiWebRequest<T extends ApiResponse> extends PostApiRequest<T> {

  public ApiWebRequest(ApiGlobalParams params, ErrorListener listener) {
    super(params, listener);
  }

  public void signup(String username, String email, String password) {
    runApiCall("signup", "username", username, "email", email, "password", password);
  }
}
