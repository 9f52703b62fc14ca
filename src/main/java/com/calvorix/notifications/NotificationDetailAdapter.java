/*
 * Shows the detail entries of one notification in a network-backed list. makeApiCall asks the API
 * for the details of the id given at construction, with this adapter as the listener.
 * onActionCompleted stores the reported total and passes the returned entries to onMoreItemsReady,
 * and populateView binds each entry through the NotificationDetailViewHandler that
 * createViewHandler made for its row. The three memory hooks are empty, so no entries are loaded
 * from or saved to memory here.
 */
package com.calvorix.notifications;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.NotificationDetailResponse;
import com.calvorix.datamodel.CalvorixNotificationDetail;
import com.calvorix.feed.adapters.NetworkedAdapter;
import com.calvorix.handlers.NotificationDetailViewHandler;

import java.util.List;

public class NotificationDetailAdapter extends
        NetworkedAdapter<CalvorixNotificationDetail> implements
        CalvorixApi.GenericListener<NotificationDetailResponse> {

    private String mNotificationId;

    public NotificationDetailAdapter(BaseActivity activity, View fragmentView, String notificationId) {
        super(activity, fragmentView, R.layout.listitem__notification_detail, -1);
        mNotificationId = notificationId;
    }

    @Override
    protected Object createViewHandler(View v) {
        return new NotificationDetailViewHandler(mActivity, v);
    }

    @Override
    protected void makeApiCall(int initialPos) {
        // initialPos is not used, so every call sends the same request for mNotificationId.
        ApiFactory.getInstance().getNotificationDetail(mNotificationId, this);
    }

    @Override
    protected void populateView(Object handler, int position) {
        CalvorixNotificationDetail item = getItem(position);
        ((NotificationDetailViewHandler) handler).populate(item);
    }

    @Override
    public void onActionCompleted(NotificationDetailResponse response) {
        // The total is set before onMoreItemsReady, so that call already sees the count from this
        // response.
        mTotalSize = response.getNumberOfDetails();
        onMoreItemsReady(response.getNotificationDetails());
    }

    @Override
    protected void loadLastObjectsFromMemory(
            List<CalvorixNotificationDetail> listToPopulate) {
    }

    @Override
    protected void cleanObjectsFromMemory() {
    }

    @Override
    protected void addObjectsToMemory(List<CalvorixNotificationDetail> newItems) {
    }

}
