/*
 * Dialog that lists the details of one notification. newInstance stores the id and title in the
 * arguments bundle, setTitle reads the title back, and createAdapter builds a
 * NotificationDetailAdapter for the stored id on the root view.
 */
package com.calvorix.notifications;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.calvorix.R;
import com.calvorix.feed.NetworkedDialogFragment;

public class NotificationDetailFragment extends NetworkedDialogFragment {

    /**
     * Argument keys shared by newInstance and the readers below; changing one without the other
     * makes getString return null.
     */
    private static final String NOTIFICATION_TITLE = "extra.notification.title.string";
    private static final String NOTIFICATION_ID = "extra.notification.id.string";

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected String getLayoutAs() {
        return "List";
    }

    @Override
    public String setTitle() {
        // Returns null when no title was passed to newInstance.
        return getArguments().getString(NOTIFICATION_TITLE);
    }

    @Override
    public void setTitleStyle() {
        getTitleView().setTextAppearance(getRootView().getContext(), R.style.title_notification_detail);
    }

    @Override
    protected NotificationDetailAdapter createAdapter() {
        return new NotificationDetailAdapter(getCalvorixActivity(), getRootView(),
                getArguments().getString(NOTIFICATION_ID));
    }

    public static DialogFragment newInstance(String notificationId, String notificationTitle) {
        DialogFragment f = new NotificationDetailFragment();
        Bundle args = new Bundle();
        args.putString(NOTIFICATION_ID, notificationId);
        args.putString(NOTIFICATION_TITLE, notificationTitle);
        f.setArguments(args);
        return f;
    }
}
