package com.calvorix.api;

import android.content.Context;

import com.calvorix.R;

/**
 * Settings shared by every request.
 */
public class ApiGlobalParams {
  private String mBaseApiPath;

  public ApiGlobalParams(Context context) {
    // Read once, when the params object is built, from the api_base_path string resource.
    mBaseApiPath = context.getString(R.string.api_base_path);
  }

  /**
   * Absolute URL ending in "/"; endpoint paths are appended to it.
   */
  public String getBaseApiPath() {
    return mBaseApiPath;
  }
}
