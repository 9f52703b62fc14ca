package com.calvorix.settings.preferences;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.view.View;

import com.calvorix.utility.FontUtils;

/**
 * Section header of the settings list, in the app's custom font.
 */
public class CustomPreferenceCategory extends PreferenceCategory {

    public CustomPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Runs after super has bound the title, so the font goes onto the views it filled.
        FontUtils.setCustomFont(getContext(), view);
    }
}
