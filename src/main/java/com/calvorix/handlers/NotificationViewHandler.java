/*
 * Binds one notification list row and turns taps on it into navigation. The constructor caches a
 * ViewHolder in the row tag. populate fills the title, content, optional profile and item
 * pictures, a read or unread background and a relative date. onClick uses the notification from
 * the last populate call to choose between the first user's profile, the first item's page and a
 * detail dialog opened through the BaseActivity.
 */
package com.calvorix.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvorix.BaseActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.CalvorixNotification;
import com.calvorix.datamodel.User;
import com.calvorix.item.ItemDetailActivity;
import com.calvorix.notifications.NotificationDetailFragment;
import com.calvorix.users.ProfileActivity;

public class NotificationViewHandler implements View.OnClickListener {

    static class ViewHolder {
        TextView title;
        TextView content;
        TextView date;
        ImageView profilePic;
        ImageView itemPic;
    }

    protected BaseActivity mActivity;
    private View mRootView;
    protected CalvorixNotification mNotification;
    private ViewHolder mHolder;

    public NotificationViewHandler(BaseActivity activity, View v) {
        mActivity = activity;
        mRootView = v;
        // Row taps reach onClick with the row's own id, so they fall through to the single-item or
        // detail decision.
        mRootView.setOnClickListener(this);

        mHolder = getViewHolder(mRootView);
    }

    /**
     * The holder is cached in the row's tag, so a recycled row skips the findViewById lookups. The
     * two picture click listeners are attached only when the holder is first built.
     */
    public ViewHolder getViewHolder(View rootView) {
        ViewHolder holder = (ViewHolder) rootView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.title = (TextView) rootView.findViewById(R.id.notificationTitle);
            holder.content = (TextView) rootView.findViewById(R.id.notificationText);
            holder.profilePic = (ImageView) rootView.findViewById(R.id.profileImage);
            holder.itemPic = (ImageView) rootView.findViewById(R.id.itemImage);
            holder.date = (TextView) rootView.findViewById(R.id.notificationDate);


            //Add the on click listeners!
            holder.itemPic.setOnClickListener(this);
            holder.profilePic.setOnClickListener(this);

            //Set tag
            rootView.setTag(holder);
        }


        return holder;
    }

    public void populate(CalvorixNotification notification) {
        mNotification = notification;
        mHolder.title.setText(mNotification.getTitle());
        mHolder.content.setText(mNotification.getContent());

        // A null URL hides the picture with GONE so the text takes its space. Otherwise the
        // picture is made visible again, which matters for a recycled row.
        if (mNotification.getProfilePicUrl(mActivity) == null) {
            mHolder.profilePic.setVisibility(View.GONE);
        } else {
            mHolder.profilePic.setVisibility(View.VISIBLE);
            CalvorixApp.loadImage("profile", mNotification.getProfilePicUrl(mActivity),
                    mHolder.profilePic);

        }

        if (mNotification.getItemPicUrl(mActivity) == null) {
            mHolder.itemPic.setVisibility(View.GONE);
        } else {
            mHolder.itemPic.setVisibility(View.VISIBLE);
            CalvorixApp.loadImage("entity", mNotification.getItemPicUrl(mActivity),
                    mHolder.itemPic);
        }

        // Both branches set a color, so a recycled row never keeps the unread background.
        if (mNotification.isUnread()) {
            mRootView.setBackgroundColor(mRootView.getContext().getResources().getColor(R.color.notificationUnreadBg));
        } else {
            mRootView.setBackgroundColor(mRootView.getContext().getResources().getColor(R.color.notificationBg));
        }

        // The time is shown relative, with at least minute resolution. Anything older than 364
        // days gets an absolute date instead of a relative phrase.
        CharSequence timestampString = DateUtils.getRelativeDateTimeString(mRootView.getContext(),
                mNotification.getDate(), DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS * 364, 0);

        mHolder.date.setText(timestampString);
    }

    /**
     * Open the notification detail screen: either user profile (when only 1 user), item page (when only 1 item) or
     * notification detail.
     *
     * @param view
     */
    @Override
    public void onClick(View view) {

        // Which view was tapped comes first. The profile picture always opens the first user and
        // the item picture the first item, whatever else the notification holds.
        if (view.getId() == R.id.profileImage) {
            openUserProfile(mNotification.getFirstUser());
        } else if (view.getId() == R.id.itemImage) {
            openItemPage(mNotification.getFirstItem());
        } else if (mNotification.isSingleItem() && mNotification.isSingleUser()) {

            // With exactly one item and one user, a followers notification opens the user and
            // every other type opens the item. Any other mix opens the detail dialog.
            if (mNotification.isFollowersNotification()) {
                openUserProfile(mNotification.getFirstUser());
            } else {
                openItemPage(mNotification.getFirstItem());
            }

        } else {
            //Show the notification detail item
            openNotificationDetail(mNotification);
        }
    }

    /**
     * Open notification detail screen.
     *
     * @param notification
     */
    private void openNotificationDetail(CalvorixNotification notification) {
        String notificationId = notification.getStringId();
        // Title and content are joined with one space: title "Two people" and content "loved your
        // item" give "Two people loved your item".
        String notificationDetailTitle = notification.getTitle() + " " + notification.getContent();

        mActivity.openDialogFragment("NotificationDetail", NotificationDetailFragment.newInstance(notificationId,
                notificationDetailTitle));
    }

    /**
     * Open user profile.
     *
     * @param firstUser
     */
    private void openUserProfile(User firstUser) {
        // A null user makes the tap do nothing rather than start a profile screen.
        if (firstUser != null) {
            Intent i = new Intent(getContext(), ProfileActivity.class);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
            i.putExtra("extra.user.id.long", firstUser.getApiId());
            getContext().startActivity(i);
        }
    }

    /**
     * Open item detail view
     *
     * @param firstItem
     */
    private void openItemPage(Entity firstItem) {
        // Same null rule as openUserProfile. The item id is sent as a string extra.
        if (firstItem != null) {
            Intent i = new Intent(getContext(), ItemDetailActivity.class);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }

            i.putExtra("extra.item.id.string", String.valueOf(firstItem.getApiId()));
            getContext().startActivity(i);
        }
    }

    /**
     * @return the current context
     */
    private Context getContext() {
        return mRootView.getContext();
    }
}
