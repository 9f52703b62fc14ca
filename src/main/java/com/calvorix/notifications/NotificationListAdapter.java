/*
 * Feeds the notification list into a network-backed list. makeApiCall requests results from
 * initialPos and also passes the id of the last loaded item. The adapter receives the result in
 * onActionCompleted, which appends the notifications through onMoreItemsReady and then sets the
 * stored unread count to zero. Rows are bound through a NotificationViewHandler, and the three
 * memory hooks are empty.
 */
package com.calvorix.notifications;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.NotificationResponse;
import com.calvorix.datamodel.CalvorixNotification;
import com.calvorix.feed.adapters.NetworkedAdapter;
import com.calvorix.handlers.NotificationViewHandler;

import java.util.List;

public class NotificationListAdapter extends NetworkedAdapter<CalvorixNotification>
						  implements CalvorixApi.GenericListener<NotificationResponse>{

	public NotificationListAdapter(BaseActivity activity, View fragmentView) {
		super(activity, fragmentView, R.layout.listitem__notification, -1);
	}
	
	@Override
	protected Object createViewHandler(View v) {
		return new NotificationViewHandler(mActivity, v);
	}

	@Override
	protected void makeApiCall(int initialPos) {
	    // Both the position and the last loaded item id go into the request, and the listener is
	    // this adapter, so results come back to onActionCompleted.
	    ApiFactory.getInstance().getNotificationList(initialPos, getLastItemId(), true, this);
	}

	@Override
	protected void populateView(Object handler, int position) {
	    CalvorixNotification item = getItem(position);
	    ((NotificationViewHandler) handler).populate(item);
	}

	@Override
	protected void loadLastObjectsFromMemory(
			List<CalvorixNotification> listToPopulate) {
	}

	@Override
	protected void cleanObjectsFromMemory() {
	}

	@Override
	protected void addObjectsToMemory(List<CalvorixNotification> newItems) {
	}

	@Override
	public void onActionCompleted(NotificationResponse response) {
	    onMoreItemsReady(response.getNotifications());

	    /*
	     * the notifications are now shown in the list, so they count as read.
	     * Reset the total number of unread notifications.
	     */
	    CalvorixApp.saveUnreadNotifications(getContext(), 0);
	}
}
