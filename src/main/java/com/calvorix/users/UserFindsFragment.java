/*
 * Shows a user's finds as a grid feed inside the profile screen. The user comes either from
 * setUser or from the fragment arguments in onCreate, and createAdapter hands both the id and the
 * user to a UserFindsAdapter, which later receives setUser and followChanged calls. A receiver
 * registered in onCreate and removed in onDestroy reloads the adapter whenever the reload
 * broadcast arrives.
 */
package com.calvorix.users;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calvorix.datamodel.User;
import com.calvorix.feed.adapters.FeedAdapter;
import com.calvorix.users.adapters.UserFindsAdapter;

public class UserFindsFragment extends ProfileFragment {

    private User mUser;
    private long mUserId;
    private UserFindsAdapter mAdapter;
    private BroadcastReceiver mReceiver;

    @Override
    protected String getLayoutAs() {
        return "Grid";
    }

    @Override
    public int getFragmentId() {
        // Index 1 matches the finds tab that UserNavigationHandler.setSelected highlights and that
        // its onClick asks the activity to show.
        return 1;
    }

    @Override
    public void setUser(User user) {
        this.mUser = user;
        this.mUserId = user.mId;

        if (this.mAdapter != null) {
            this.mAdapter.setUser(this.mUser);
        }
    }

    @Override
    public void followChanged(boolean following) {
        this.mAdapter.followChanged(following);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipped when setUser already ran before onCreate, so the arguments never overwrite a
        // user passed in directly.
        if (mUser == null) {
            mUserId = getArguments().getLong(USER_ID);
            mUser = (User) getArguments().getSerializable(USER);

            // newInstance stores only the id; when the id is absent getLong yields 0, so the id is
            // taken from a serialized user if one was supplied.
            if (mUserId == 0 && mUser != null) {
                mUserId = mUser.mId;
            }
        }

        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent startingIntent) {
                String action = startingIntent.getAction();

                if (action.equals("com.calvorix.action.reload")) {
                    mAdapter.reload();
                }
            }
        };

        if (mReceiver != null) {
            getActivity().registerReceiver(mReceiver, new IntentFilter("com.calvorix.action.reload"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected FeedAdapter<?> createAdapter() {
        this.mAdapter = new UserFindsAdapter(getCalvorixActivity(), getView(), getLayoutColumnsNumber(), this.mUserId, this.mUser, getFragmentId());

        if (this.mUser != null) {
            this.mAdapter.setUser(this.mUser);
        }

        return mAdapter;
    }


    public static Fragment newInstance(long userId) {
        Fragment f = new UserFindsFragment();
        Bundle args = new Bundle();
        args.putLong(ProfileFragment.USER_ID, userId);
        f.setArguments(args);
        return f;
    }
}
