/*
 * Lists the content a user has saved, shown as a list in the profile. One receiver listens for
 * both the publisher-follow change and the content-save change broadcasts; either one refreshes
 * the adapter from memory. A save change also marks the fragment to refresh when its page is
 * selected again, which is read back through doRefreshOnPageSelected. The receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.calvorix.users;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calvorix.content.adapters.ContentAdapter;
import com.calvorix.content.adapters.UserContentAdapter;
import com.calvorix.datamodel.User;

public class UserSavedContentFragment extends ProfileFragment {

    private User mUser;
    private long mUserId;
    private UserContentAdapter mAdapter;
    private BroadcastReceiver mReceiver;

    @Override
    protected String getLayoutAs() {
        return "List";
    }

    @Override
    public int getFragmentId() {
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

    /**
     * Follow changes need no handling here; publisher follow changes reach this fragment through
     * the broadcast instead.
     */
    @Override
    public void followChanged(boolean following) {
        /** for now does get nothing **/
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mUser == null) {
            mUserId = getArguments().getLong(USER_ID);
            mUser = (User) getArguments().getSerializable(USER);

            // Same fallback as in the other profile fragments: when the arguments carry no id,
            // getLong gives 0 and the id comes from a serialized user, if any.
            if (mUserId == 0 && mUser != null) {
                mUserId = mUser.mId;
            }
        }

        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent startingIntent) {
                String action = startingIntent.getAction();

                if (action.equals("com.calvorix.action.publisher.follow.changed")
                        || action.equals("com.calvorix.action.content.save.changed")) {

                    // A broadcast can arrive before createAdapter has run, so the adapter is
                    // checked first.
                    if (mAdapter != null)
                        mAdapter.refreshFromMemory();

                    if (action.equals("com.calvorix.action.content.save.changed"))
                        setDoRefreshOnPageSelected(true);
                }
            }
        };

        if (mReceiver != null) {
            // Registered once for each action; both registrations deliver to the same receiver,
            // whose onReceive tells the actions apart.
            getActivity().registerReceiver(mReceiver,
                    new IntentFilter("com.calvorix.action.publisher.follow.changed"));
            getActivity().registerReceiver(mReceiver,
                    new IntentFilter("com.calvorix.action.content.save.changed"));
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
    protected ContentAdapter createAdapter() {
        // Only the user id reaches this adapter; setUser forwards the user to it later.
        this.mAdapter = new UserContentAdapter(getCalvorixActivity(), getView(),
                getLayoutColumnsNumber(), this.mUserId);

        if (this.mUser != null) {

        }

        return mAdapter;
    }

    public static Fragment newInstance(long userId) {
        Fragment f = new UserSavedContentFragment();
        Bundle args = new Bundle();
        args.putLong(ProfileFragment.USER_ID, userId);
        f.setArguments(args);
        return f;
    }
}
