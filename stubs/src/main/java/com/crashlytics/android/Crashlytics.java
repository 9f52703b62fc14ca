// Stand-in for Crashlytics (com.crashlytics.android): start and user name are logged; nothing is reported.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void start(Context context) {
        Log.i(TAG, "start " + context.getPackageName());
    }

    public static void setUserName(String name) {
        Log.i(TAG, "user " + name);
    }
}
