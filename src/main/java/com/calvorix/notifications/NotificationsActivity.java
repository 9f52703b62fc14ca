/*
 * Hosts the notification list as its single fragment, set up in onCreate with the shared layout,
 * the notifications menu entry and title. Each resume records this class name in the default
 * shared preferences.
 */
package com.calvorix.notifications;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import com.calvorix.BaseActivityRefreshable;
import com.calvorix.BaseFragment;
import com.calvorix.R;

public class NotificationsActivity extends BaseActivityRefreshable {

    private BaseFragment mCurrentFragment;

    @Override
    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentViewForMenu(R.layout.activity__generic_single_fragment);

        setMenuActiveView(R.id.menuNotifications);
        setTitle(R.string.action_bar_title_notifications);

        setMainFragment(NotificationListFragment.getInstance());
    }

    private void setMainFragment(Fragment instance) {
        // The field is set before the transaction runs, since commit is asynchronous, so
        // getCurrentFragment returns the new fragment at once. commitAllowingStateLoss avoids an
        // exception when state was already saved, at the risk of the change being lost.
        mCurrentFragment = (BaseFragment) instance;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragmentContainer, instance).commitAllowingStateLoss();
    }

    /**
     * we need to store this activity as the last top level activity user
     * accessed
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putString("com.calvorix.last.top.level.activity.class.string",
                    this.getClass().getName());
        e.commit();
    }
}
