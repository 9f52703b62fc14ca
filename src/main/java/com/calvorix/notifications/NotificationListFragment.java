/*
 * Screen fragment that shows the notification list through a NotificationListAdapter, which
 * createAdapter builds on this fragment's view.
 */
package com.calvorix.notifications;

import com.calvorix.feed.NetworkedFragment;
import com.calvorix.feed.adapters.NetworkedAdapter;

public class NotificationListFragment extends NetworkedFragment{
	
    public static NotificationListFragment getInstance() {
        return new NotificationListFragment();
    }

    protected String getLayoutAs() {
        return "List";
    }

    protected NetworkedAdapter<?> createAdapter() {
        return new NotificationListAdapter(getCalvorixActivity(), getView());
    }
}
