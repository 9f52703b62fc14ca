/*
 * Pages the followers of one user into the shared user list, by user id, start position and last
 * item id.
 */
package com.calvorix.users.adapters;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;

public class UserFollowersAdapter extends UsersAdapter {

	private long mUserId;
	
	public UserFollowersAdapter(BaseActivity activity, View fragmentView, long userId, int totalSize) {
		super(activity, fragmentView, totalSize);
		mUserId = userId;
	}


	@Override
	protected void makeApiCall(int initialPos) {
		ApiFactory.getInstance().getUserFollowers(mUserId, initialPos, getLastItemId(), this);
	}
}
