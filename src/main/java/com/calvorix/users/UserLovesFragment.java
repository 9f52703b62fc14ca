/*
 * Shows the items a user loves as a grid in the profile, with a flag that asks the adapter for the
 * private variant of that list. The flag starts from the arguments, is overridden by saved state,
 * and survives recreation through onSaveInstanceState. It can be switched at run time with
 * setPrivate, which forwards it to the live adapter. Setting the user and handling the reload
 * broadcast work as in the finds fragment.
 */
package com.calvorix.users;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.calvorix.datamodel.User;
import com.calvorix.feed.adapters.FeedAdapter;
import com.calvorix.users.adapters.UserLovesAdapter;

public class UserLovesFragment extends ProfileFragment {

    private User mUser;
    private long mUserId;
    private UserLovesAdapter mAdapter;
    private BroadcastReceiver mReceiver;
    boolean mPrivately=false;

    @Override
    protected String getLayoutAs() {
        return "Grid";
    }

    /** {@inheritDoc} */
    @Override
    public void setUser(User user) {
        this.mUser = user;
        this.mUserId = user.mId;

        if (this.mAdapter != null) {
            this.mAdapter.setUser(this.mUser);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void followChanged(boolean following) {
        this.mAdapter.followChanged(following);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mUser == null) {
            mUserId = getArguments().getLong(USER_ID);
            mUser = (User) getArguments().getSerializable(USER);

            if (mUserId == 0 && mUser != null) {
                mUserId = mUser.mId;
            }
        }
        // getBoolean yields false when the one-argument newInstance was used, since it stores no
        // flag.
        mPrivately=getArguments().getBoolean(PRIVATE);
        // A saved value wins over the arguments, so a toggle made through setPrivate after
        // creation is kept when the fragment is rebuilt.
        if (savedInstanceState != null && savedInstanceState.containsKey("private")) {
            mPrivately = savedInstanceState.getBoolean("private");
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
    public void onSaveInstanceState(Bundle outst) {
        // Stored under the same "private" key that onCreate checks.
        outst.putBoolean("private", mPrivately);
        super.onSaveInstanceState(outst);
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
        // The flag as it stands now is passed in, so a setPrivate call made before the adapter
        // existed still takes effect here.
        this.mAdapter = new UserLovesAdapter(getCalvorixActivity(), getView(), getLayoutColumnsNumber(), this.mUserId, this.mUser, getFragmentId(), mPrivately);

        if (this.mUser != null) {
            this.mAdapter.setUser(this.mUser);
        }

        return mAdapter;
    }

    public void setPrivate(boolean privately) {
        // Repeating the current value only logs and leaves the adapter untouched, so setPrivate
        // never asks the adapter to switch to the mode it already has.
        if (mPrivately==privately) {
            Log.e("UserLovesFragment","mPrivately==privately="+privately);
        } else {
            mPrivately = privately;

            if (this.mAdapter!=null) {
                this.mAdapter.setPrivate(privately);
            } else {
                // Without an adapter only the field changes; createAdapter picks it up later.
                Log.e("UserLovesFragment","mAdapter==null");
            }
        }
    }

    public static UserLovesFragment newInstance(long userId) {
        UserLovesFragment f = new UserLovesFragment();
        Bundle args = new Bundle();
        args.putLong(ProfileFragment.USER_ID, userId);
        f.setArguments(args);
        return f;
    }
    public static UserLovesFragment newInstance(long userId, boolean privately) {
        UserLovesFragment f = new UserLovesFragment();
        Bundle args = new Bundle();
        args.putLong(ProfileFragment.USER_ID, userId);
        args.putBoolean(PRIVATE, privately);
        f.setArguments(args);
        return f;
    }
}
