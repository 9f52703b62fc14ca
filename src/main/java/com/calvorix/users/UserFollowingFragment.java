/*
 * Dialog listing the users that one user follows. It is built like the followers dialog:
 * newInstance stores the user id and count as arguments, setTitle reads the count for the title,
 * and createAdapter reads both for a UserFollowingAdapter.
 */
package com.calvorix.users;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.feed.NetworkedDialogFragment;
import com.calvorix.users.adapters.UserFollowingAdapter;
import com.calvorix.users.adapters.UsersAdapter;

public class UserFollowingFragment extends NetworkedDialogFragment {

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

        // Unlike the followers title there is no singular case, so a count of 1 also goes through
        // this string with the prettified number.
        return String.format(getString(R.string.number_following_caps,
                CalvorixApp.prettifyNumber(mTotalSize)));
    }

    @Override
    protected UsersAdapter createAdapter() {
        this.mUserId = getArguments().getLong(USER_ID);
        this.mTotalSize = getArguments().getInt(TOTAL_SIZE);
        return new UserFollowingAdapter(getCalvorixActivity(), getRootView(), this.mUserId, mTotalSize);
    }

    public static DialogFragment newInstance(long userId, int totalNumber) {
        DialogFragment f = new UserFollowingFragment();
        Bundle args = new Bundle();
        args.putLong(USER_ID, userId);
        args.putInt(TOTAL_SIZE, totalNumber);
        f.setArguments(args);
        return f;
    }
}
