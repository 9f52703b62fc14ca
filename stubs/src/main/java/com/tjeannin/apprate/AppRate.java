// Stand-in for AppRate (com.tjeannin.apprate): counts launches and days since the first launch in
// preferences and asks the user to rate the app in the Play Store once both minimums are reached.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

public class AppRate implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private static final String PREFS_NAME = "apprate_prefs";
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    private static final String PREF_DATE_FIRST_LAUNCH = "date_firstlaunch";
    private static final String PREF_DONT_SHOW_AGAIN = "dont_show_again";
    private static final String PREF_APP_HAS_CRASHED = "pref_app_has_crashed";

    private final Activity mActivity;
    private final SharedPreferences mPrefs;
    private long mMinLaunches = 0;
    private long mMinDays = 0;
    private boolean mShowIfHasCrashed = true;

    public AppRate(Activity activity) {
        mActivity = activity;
        mPrefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public AppRate setMinLaunchesUntilPrompt(long minLaunches) {
        mMinLaunches = minLaunches;
        return this;
    }

    public AppRate setMinDaysUntilPrompt(long minDays) {
        mMinDays = minDays;
        return this;
    }

    public AppRate setShowIfAppHasCrashed(boolean show) {
        mShowIfHasCrashed = show;
        return this;
    }

    public void init() {
        if (mPrefs.getBoolean(PREF_DONT_SHOW_AGAIN, false)
                || (!mShowIfHasCrashed && mPrefs.getBoolean(PREF_APP_HAS_CRASHED, false))) {
            return;
        }
        if (!mShowIfHasCrashed) {
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            if (!(current instanceof CrashMarker)) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashMarker(current, mPrefs));
            }
        }

        long launches = mPrefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = mPrefs.getLong(PREF_DATE_FIRST_LAUNCH, 0);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        mPrefs.edit().putLong(PREF_LAUNCH_COUNT, launches).putLong(PREF_DATE_FIRST_LAUNCH, firstLaunch).commit();

        if (launches >= mMinLaunches
                && System.currentTimeMillis() >= firstLaunch + mMinDays * DateUtils.DAY_IN_MILLIS) {
            CharSequence name = mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager());
            new AlertDialog.Builder(mActivity)
                    .setTitle("Rate " + name)
                    .setMessage("If you enjoy using " + name + ", please take a moment to rate it. Thanks for your support!")
                    .setPositiveButton("Rate it!", this)
                    .setNeutralButton("Remind me later", this)
                    .setNegativeButton("No thanks", this)
                    .setOnCancelListener(this)
                    .show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            remindLater();
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String pkg = mActivity.getPackageName();
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
            } catch (ActivityNotFoundException e) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + pkg)));
            }
        }
        mPrefs.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).commit();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        remindLater();
    }

    // Counting starts again from this launch.
    private void remindLater() {
        mPrefs.edit().putLong(PREF_LAUNCH_COUNT, 0).putLong(PREF_DATE_FIRST_LAUNCH, System.currentTimeMillis()).commit();
    }

    /** Marks the crash in the preferences, then lets the previous handler deal with it. */
    private static class CrashMarker implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler mDefault;
        private final SharedPreferences mPrefs;

        CrashMarker(Thread.UncaughtExceptionHandler defaultHandler, SharedPreferences prefs) {
            mDefault = defaultHandler;
            mPrefs = prefs;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            mPrefs.edit().putBoolean(PREF_APP_HAS_CRASHED, true).commit();
            if (mDefault != null) {
                mDefault.uncaughtException(thread, ex);
            }
        }
    }
}
