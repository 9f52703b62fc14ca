package com.calvorix.api;

/**
 * Entry points to the backend: the API singleton and the love sender.
 */
public class ApiFactory {
  private static LoveApi sLoveInstance;

  /**
   * Every call returns the object CalvorixApiImpl.getInstance() gives.
   */
  public static CalvorixApi getInstance() {
    return CalvorixApiImpl.getInstance();
  }

  /**
   * Created on the first call; every later call returns that same instance.
   */
  public static LoveApi getLoveInstance() {
    if (sLoveInstance == null) {
      sLoveInstance = new LoveApi();
    }
    return sLoveInstance;
  }
}
