/*
 * Dialog listing the followers of one user. newInstance packs the user id and the follower count
 * into the arguments, and both setTitle and createAdapter read them back from there, so neither
 * depends on the other running first.
 */
package com.calvorix.users;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.feed.NetworkedDialogFragment;
import com.calvorix.users.adapters.UserFollowersAdapter;
import com.calvorix.users.adapters.UsersAdapter;

public class UserFollowersFragment extends NetworkedDialogFragment {

    private static final String USER_ID = "extra.user.id.long";
    private static final String TOTAL_SIZE = "extra.list.size.int";

    private long mUserId;
    private int mTotalSize;

    @Override
    protected String getLayoutAs() {
        return "List";
    }

    @Override
    public String setTitle() {
        mTotalSize = getArguments().getInt(TOTAL_SIZE);

        // Exactly one follower picks the singular title; any other count, 0 included, fills the
        // plural resource with the count passed through CalvorixApp.prettifyNumber.
        return (mTotalSize == 1 ? getString(R.string.number_follower_caps) : String.format(getString(R.string.number_followers_caps, CalvorixApp.prettifyNumber(mTotalSize))));
    }

    @Override
    protected UsersAdapter createAdapter() {
        this.mUserId = getArguments().getLong(USER_ID);
        this.mTotalSize = getArguments().getInt(TOTAL_SIZE);
        return new UserFollowersAdapter(getCalvorixActivity(), getRootView(), this.mUserId, mTotalSize);
    }

    public static DialogFragment newInstance(long userId, int totalNumber) {
        DialogFragment f = new UserFollowersFragment();
        Bundle args = new Bundle();
        args.putLong(USER_ID, userId);
        args.putInt(TOTAL_SIZE, totalNumber);
        f.setArguments(args);
        return f;
    }
}
