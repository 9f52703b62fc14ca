package com.calvorix.api;

import android.os.Handler;
import android.os.Looper;

import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.api.responses.ApiResponse;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One API call, sent as a GET. The body is cached and parsed on the network thread, then the
 * listener is notified on the main thread. Failures go to the listener's onError, if there is a
 * listener.
 */
public abstract class ApiRequest<T extends ApiResponse> {
  /**
   * One client shared by every request of every subclass.
   */
  protected static final AsyncHttpClient sClient = new AsyncHttpClient();

  private ApiGlobalParams mApiGlobalParams;
  private ErrorListener mListener;

  public ApiRequest(ApiGlobalParams params, ErrorListener listener) {
    mApiGlobalParams = params;
    mListener = listener;
  }

  /**
   * keyValues alternate key and value, and null values are left out. A single value is a JSON
   * body instead, sent as a POST with the global params in the query string.
   */
  public void runApiCall(String path, String... keyValues) {
    String url = mApiGlobalParams.getBaseApiPath() + path;
    // api_key, version and user_token go with every call: in the query string for a JSON body, in
    // the form otherwise.
    RequestParams params = new RequestParams();
    params.put("api_key", "YOUR_API_KEY");
    params.put("version", "2");
    params.put("user_token", ApiFactory.getInstance().getAuthToken());
    // Exactly one argument means a JSON body. With no arguments the loop below does not run, and
    // only the global params are sent.
    if (keyValues.length == 1) {
      sClient.post(null, AsyncHttpClient.getUrlWithQueryString(true, url, params),
          new StringEntity(keyValues[0], "UTF-8"), "application/json", getResponseHandler());
      return;
    }
    // Pairs are read two at a time, so keyValues needs an even length here; an odd length of three
    // or more runs off the end of the array.
    for (int i = 0; i < keyValues.length; i += 2) {
      params.put(keyValues[i], keyValues[i + 1]);
    }
    // send is the hook subclasses override to change the method; the JSON-body branch above skips
    // it and always posts.
    send(url, params, getResponseHandler());
  }

  /**
   * Sends the form as a GET; PostApiRequest overrides this to POST.
   */
  protected void send(String url, RequestParams params, AsyncHttpResponseHandler handler) {
    sClient.get(url, params, handler);
  }

  /**
   * Called with the raw body on the network thread, before parseResponse.
   */
  protected void onResultReceived(String result) {
  }

  /**
   * Runs on the network thread. The result is cast to T unchecked, so a wrong type only fails,
   * with a ClassCastException, when notifyListener runs.
   */
  protected abstract ApiResponse parseResponse(JSONObject json);

  /**
   * Called on the main thread, and only on success.
   */
  protected abstract void notifyListener(T result);

  /**
   * Each call gets its own handler.
   */
  private AsyncHttpResponseHandler getResponseHandler() {
    TextHttpResponseHandler handler = new TextHttpResponseHandler() {
      @Override
      @SuppressWarnings("unchecked")
      public void onSuccess(int statusCode, Header[] headers, String body) {
        try {
          // Parsed before onResultReceived, so a body that is not a JSON object never reaches that
          // hook and goes to fail instead.
          JSONObject json = new JSONObject(body);
          onResultReceived(body);
          final T result = (T) parseResponse(json);
          new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              notifyListener(result);
            }
          });
        } catch (JSONException e) {
          // The listener gets the success status, e.g. 200, with the JSONException.
          fail(e, statusCode);
        }
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
        // Status 0 means no answer (an IOException, a network error); an HTTP error status is not
        // a network error.
        fail(statusCode == 0 && error instanceof Exception ? (Exception) error
            : new Exception(error.getMessage()), statusCode);
      }
    };
    // Callbacks run on the network thread; only the listener calls go to the main thread.
    handler.setUseSynchronousMode(true);
    return handler;
  }

  /**
   * Does nothing when there is no listener; otherwise the error is posted to the main thread.
   */
  private void fail(Exception e, int statusCode) {
    if (mListener != null) {
      final ApiErrorResponse error = new ApiErrorResponse(e, statusCode);
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          mListener.onError(error);
        }
      });
    }
  }
}
