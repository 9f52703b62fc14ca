// Stand-in for Google Analytics v3 (libGoogleAnalyticsServices.jar): EasyTracker, merges the tracker's
// parameters into each hit and logs the hit instead of sending it.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class EasyTracker {
    private static final String TAG = "GAV3";
    private static EasyTracker sInstance;

    private final Map<String, String> mParams = new HashMap<String, String>();

    private EasyTracker(Context context) {
        mParams.put("&an", context.getPackageName());
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker(context.getApplicationContext());
        }
        return sInstance;
    }

    /** Tracker parameters stick to every later hit until set again. */
    public synchronized void set(String key, String value) {
        mParams.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(mParams);
        hit.putAll(params);
        Log.i(TAG, "hit " + hit);
    }

    /** Automatic activity tracking: a screen view named after the activity. */
    public void activityStart(Activity activity) {
        // Always sends; the library sends only when its configuration turns automatic activity
        // tracking on.
        Map<String, String> hit = MapBuilder.createAppView().build();
        hit.put("&cd", activity.getClass().getCanonicalName());
        send(hit);
    }

    public void activityStop(Activity activity) {
        Log.i(TAG, "activityStop " + activity.getClass().getCanonicalName());
    }
}
