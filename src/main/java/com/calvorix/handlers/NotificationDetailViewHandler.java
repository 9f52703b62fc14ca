/*
 * Fills one notification-detail row and routes taps on it. populate picks the main image from the
 * actor, an entity or a user, and stores PROFILE or ITEM as the tag of both the row and the main
 * image. It then switches between the follow layout and the regular layout with its grid of
 * secondary images. onClick reads the tapped view's tag and opens the screen for the actor of the
 * last populated detail, so populate must run before any tap.
 */
package com.calvorix.handlers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.calvorix.BaseActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.CalvorixNotificationDetail;
import com.calvorix.datamodel.User;
import com.calvorix.item.ItemDetailActivity;
import com.calvorix.users.ProfileActivity;
import com.calvorix.utility.DisplayUtility;
import com.calvorix.utility.GridViewExpandable;
import com.calvorix.utility.ImageViewSquareFocusable;
import com.calvorix.utility.ImagesAdapter;

/**
 * Notification Detail view
 */
public class NotificationDetailViewHandler implements View.OnClickListener {

    /**
     * Markers stored as view tags. onClick compares tags to these exact objects by reference, so a
     * null tag or any other object matches neither and the tap does nothing.
     */
    private static final Object PROFILE = 1;
    private static final Object ITEM = 2;
    private BaseActivity mActivity;
    private View mRootView;
    private TextView mContent;
    private ImageViewSquareFocusable mMainImage;
    private GridViewExpandable mSecondaryImagesGrid;
    private CalvorixNotificationDetail mNotificationDetail;
    private View mBorder;
    private TextView mContentFollow;
    private View mBorderFollow;

    public NotificationDetailViewHandler(BaseActivity activity, View v) {
        mActivity = activity;
        mRootView = v;

        mContent = (TextView) v.findViewById(R.id.notificationText);
        mContentFollow = (TextView) v.findViewById(R.id.notificationTextFollow);
        mMainImage = (ImageViewSquareFocusable) v.findViewById(R.id.mainImage);
        mSecondaryImagesGrid = (GridViewExpandable) v.findViewById(R.id.secondaryImages);
        mBorder = v.findViewById(R.id.border);
        mBorderFollow = v.findViewById(R.id.borderFollow);

        // Row and main image share this handler, and each view's own tag decides what a tap opens.
        mRootView.setOnClickListener(this);
        mMainImage.setOnClickListener(this);

    }

    /**
     * Populate the view with the notification detail
     * @param notificationDetail
     */
    public void populate(CalvorixNotificationDetail notificationDetail) {
        mNotificationDetail = notificationDetail;

        //Load notification image
        if (mNotificationDetail.getActorEntity() != null) {
            // The image is requested at the pixel size of R.dimen.image_small, resolved against
            // the row's context.
            CalvorixApp.loadImage("entity",
                    mNotificationDetail.getActorEntity().getImage().getImage(
                            DisplayUtility.dimenInPx(getContext(), R.dimen.image_small)),
                    mMainImage);

            // For a non-follow detail this grid adapter may be replaced further down by one built
            // from entities or users.
            mSecondaryImagesGrid.setAdapter(new ImagesAdapter(mActivity, notificationDetail.getObjectsUsers(), null,
                    true, CalvorixApp
                    .getIntByRes(R.integer.grid_columns__notification_detail_images)));
            // The same tag goes on the image and the row, so a tap on either opens the actor
            // entity's item page.
            mMainImage.setTag(ITEM);

            //Make the whole row clickable - single item
            mRootView.setTag(ITEM);
        } else if (mNotificationDetail.getActorUser() != null) {
            CalvorixApp.loadImage("user", mNotificationDetail.getActorUser().getProfileImage()
                    .getImage(DisplayUtility.dimenInPx(getContext(), R.dimen.image_small)), mMainImage);
            // openUserProfile is reached only through this tag, which is set only when
            // getActorUser() was non-null during populate.
            mMainImage.setTag(PROFILE);

            //Make the whole row clickable - single item
            mRootView.setTag(PROFILE);
        } else {
            // No actor: a recycled row must not keep the previous actor's picture or click target.
            mMainImage.setImageResource(R.drawable.item_unknown);
            mMainImage.setTag(null);
            mRootView.setTag(null);
        }

        //Load big/small texts
        if (mNotificationDetail.isFollowNotification()) {
            // A follow detail shows only the follow text and border, and its image grid is hidden.
            mBorder.setVisibility(View.GONE);
            mBorderFollow.setVisibility(View.VISIBLE);

            mContent.setVisibility(View.GONE);
            mContentFollow.setVisibility(View.VISIBLE);
            mSecondaryImagesGrid.setVisibility(View.GONE);

            mContentFollow.setText(mNotificationDetail.getMessage());
        } else {
            // Every visibility is set in both branches, so a recycled row never keeps views from
            // the other layout.
            mBorder.setVisibility(View.VISIBLE);
            mBorderFollow.setVisibility(View.GONE);

            mContent.setVisibility(View.VISIBLE);
            mContentFollow.setVisibility(View.GONE);

            mSecondaryImagesGrid.setVisibility(View.VISIBLE);

            int numColumns = CalvorixApp
                    .getIntByRes(R.integer.grid_columns__notification_detail_images);
            //Load secondary grid
            if (mNotificationDetail.getObjectsEntities() != null) {
    
                // Entities take precedence over users. If both are null, the grid keeps whatever
                // adapter it already had.
                mSecondaryImagesGrid.setAdapter(new ImagesAdapter(mActivity, null,
                        mNotificationDetail.getObjectsEntities(), true, numColumns));
            } else if (notificationDetail.getObjectsUsers() != null) {
                mSecondaryImagesGrid.setAdapter(new ImagesAdapter(mActivity, mNotificationDetail.getObjectsUsers(), null,
                        true, numColumns));
            }
    
            mSecondaryImagesGrid.setExpanded(true, mRootView);
    
            mContent.setText(mNotificationDetail.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        Object link = v.getTag();
        if (link == PROFILE) {
        	openUserProfile(mNotificationDetail.getActorUser());
        } else if (link == ITEM) {
        	openItemPage(mNotificationDetail.getActorEntity());
        }
    }

    /**
     * Open user profile.
     * @param user
     */
    private void openUserProfile(User user) {
        Intent i = new Intent(getContext(), ProfileActivity.class);
        // Below API 11, this flag brings an existing ProfileActivity to the front instead of
        // stacking a new one. Newer versions start the intent without flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        i.putExtra("extra.user.id.long", user.getApiId());
        getContext().startActivity(i);
    }

    /**
     * Open item detail view
     * @param item
     */
    private void openItemPage(Entity item) {
        Intent i = new Intent(getContext(), ItemDetailActivity.class);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        // The item id is sent in its string form, so an api id of 42 becomes "42".
        i.putExtra("extra.item.id.string", String.valueOf(item.getApiId()));
        getContext().startActivity(i);
    }

    /**
     * Return the current context
     * @return
     */
    private Context getContext() {
        // The context comes from the row view, not from the stored activity.
        return mRootView.getContext();
    }
}
