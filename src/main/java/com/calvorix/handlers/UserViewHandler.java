/*
 * Binds a profile row for either a user or a publisher and, on click, opens the profile screen
 * that matches the one bound last. The two populate overloads reset each other's state: the user
 * form clears mPublisher, and the publisher form zeroes mUserId. onClick picks its target by
 * whether mPublisher is null. As in the shop row, the child views are cached in the root view's
 * tag.
 */
package com.calvorix.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.datamodel.Content;
import com.calvorix.datamodel.User;
import com.calvorix.publishers.PublisherProfileActivity;
import com.calvorix.users.ProfileActivity;

import java.util.Locale;

/**
 * Used to show a square profile picture, with a user or publisher name and a summary of loves and followers at the side.
 */
public class UserViewHandler implements View.OnClickListener {

    private View mRootView;
    private long mUserId;
    private ViewHolder mHolder;
    private Content.Publisher mPublisher;

    public UserViewHandler(View v) {
        mRootView = v;
        mHolder = getViewHolder(v);
    }

    /**
     * The holder is reused from the view tag when present, so a recycled row skips the lookups.
     * The tag must hold only this holder type.
     */
    public ViewHolder getViewHolder(View rootView) {
        ViewHolder holder = (ViewHolder) rootView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.userImage = (ImageView) rootView.findViewById(R.id.profileImage);
            holder.userName = (TextView) rootView.findViewById(R.id.profileName);
            holder.userSummary = (TextView) rootView.findViewById(R.id.profileSummary);
            rootView.setTag(holder);
        }
        return holder;
    }

    public void populate(User user) {
        mUserId = user.getId();
        // mPublisher is cleared so that a row view once bound to a publisher does not open that
        // publisher after being rebound to a user.
        mPublisher = null;
        mHolder.userName.setText(user.getDisplayName());
        String summary;
        // Each count uses the singular string only when it is exactly 1, and the prettified plural
        // otherwise. For example, 1 love and 300 followers gives the one-love text, then "  //  ",
        // then the followers text with 300.
        if (user.getTotalLoves() == 1) {
            summary = CalvorixApp.getStringByRes(R.string.number_love);
        } else {
            summary = String.format(mRootView.getContext().getString(R.string.number_loves, CalvorixApp.prettifyNumber(
                    user.getTotalLoves())));
        }
        summary += "  //  ";
        if (user.getFollowers() == 1) {
            summary += CalvorixApp.getStringByRes(R.string.number_follower);
        } else {
            summary += String.format(mRootView.getContext().getString(R.string.number_followers, CalvorixApp
                    .prettifyNumber(user.getFollowers())));
        }
        mHolder.userSummary.setText(summary);
        CalvorixApp.loadImage("profile", user.getProfileURI(), mHolder.userImage, true);
        mRootView.setOnClickListener(this);
    }

    public void populate(Content.Publisher publisher) {
        mUserId = 0;
        mPublisher = publisher;
        // Upper-casing with a fixed English locale keeps the name the same whatever the device
        // language is, for example the dotted i in Turkish.
        mHolder.userName.setText(publisher.getName().toUpperCase(Locale.ENGLISH));
        String summary = "";
        mHolder.userSummary.setText(summary);
        // The image width is 0 until the view has been laid out, so on a fresh row the requested
        // size can be 0.
        CalvorixApp.loadImage("profile", publisher.getImageURI(mHolder.userImage.getWidth()), mHolder.userImage, true);
        mRootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Context c = mRootView.getContext();
        // A non-null publisher means the last populate call was the publisher form. Otherwise
        // mUserId selects the user profile.
        if (mPublisher != null) {
            Intent intent = new Intent(c, PublisherProfileActivity.class);
            // The publisher travels as an extra object, so Content.Publisher must be Parcelable or
            // Serializable for this putExtra overload to compile.
            intent.putExtra("extra.publisher", mPublisher);
            c.startActivity(intent);
        } else {
            Intent intent = new Intent(c, ProfileActivity.class);
            intent.putExtra("extra.user.id.long", mUserId);
            c.startActivity(intent);
        }
    }

    static class ViewHolder {
        ImageView userImage;
        TextView userName;
        TextView userSummary;
    }
}
