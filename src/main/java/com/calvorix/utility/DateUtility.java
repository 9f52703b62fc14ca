/*
 * Turns a past timestamp, given in seconds or milliseconds, into a short English phrase such as "3
 * minutes ago" by comparing it with the current time read from android.text.format.Time.
 */
package com.calvorix.utility;

import android.text.format.Time;

public class DateUtility {

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(long time) {
        // Values below 10^12 are taken as seconds, so 1,500,000,000 becomes 1,500,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }
        Time t = new Time("CET");
        t.setToNow();
        long now = t.toMillis(true);

        // TODO: localize
        final long diff = now - time;
        // A timestamp in the future gives a negative diff, which also lands here.
        if (diff < MINUTE_MILLIS) {
            return "now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "1 minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Integer division truncates, so 3.9 minutes reads "3 minutes ago".
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 90 * MINUTE_MILLIS) {
            return "1 hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff / DAY_MILLIS == 1) {
            // Reached only at 24 hours or more, so 24 to just under 48 hours reads "1 day ago".
            return "1 day ago";
        } else {
            return diff / DAY_MILLIS + " days ago";
        }
    }
}
