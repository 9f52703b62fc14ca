package com.calvorix.settings.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Preference that picks a date in a dialog. The change listener gets the new date as a
 * "yyyy-MM-dd" string, before getDate returns it.
 */
public class DatePreference extends DialogPreference {

    private static final String FORMAT = "yyyy-MM-dd";

    /**
     * Holds the current time until setDate or the dialog sets it.
     */
    private Calendar mDate = Calendar.getInstance();
    private DatePicker mPicker;

    public DatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        // A new picker for every dialog; onBindDialogView then loads mDate into it.
        mPicker = new DatePicker(getContext());
        return mPicker;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Calendar and DatePicker both count months from 0, so no conversion is needed.
        mPicker.updateDate(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            Calendar date = Calendar.getInstance();
            // clear drops the time of day, so the stored date is at midnight.
            date.clear();
            date.set(mPicker.getYear(), mPicker.getMonth(), mPicker.getDayOfMonth());
            // Locale.US keeps the digits and format the same whatever the device locale is.
            String value = new SimpleDateFormat(FORMAT, Locale.US).format(date.getTime());
            // If the listener refuses the value, the date and summary stay as they were.
            if (callChangeListener(value)) {
                // Replaces the Calendar, so one returned earlier by getDate keeps the old date;
                // setDate changes it in place instead.
                mDate = date;
                setSummary(value);
            }
        }
    }

    /**
     * Sets the date from a "yyyy-MM-dd" string and shows it as the summary. A null or unreadable
     * date (the user never gave one) leaves the current date.
     */
    public void setDate(String date) {
        if (date == null) {
            return;
        }
        try {
            mDate.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(date));
            setSummary(date);
        } catch (ParseException e) {
        }
    }

    public Calendar getDate() {
        // The live Calendar, not a copy; changing it changes this preference's date.
        return mDate;
    }
}
