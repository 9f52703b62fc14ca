/*
 * Lists the users one user follows, and on the logged-in user's own profile starts with a request
 * for the publishers they follow.
 */
package com.calvorix.users.adapters;

import android.util.Log;
import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.UsersApiResponse;

public class UserFollowingAdapter extends UsersAdapter implements CalvorixApi.PublishersListener {

	private long mUserId;
	public UserFollowingAdapter(BaseActivity activity, View fragmentView, long userId, int totalSize) {
		super(activity, fragmentView, totalSize);
		mUserId = userId;
	}

	@Override
	protected void makeApiCall(int initialPos) {
		// Only the first page (position 0) of the logged-in user's own profile takes this branch;
		// its results arrive through onPublishersReady.
		if (initialPos == 0 && ApiFactory.getInstance().doubleCheckForUserLoggedIn() && ApiFactory.getInstance().getLoggedInUser().getId()==mUserId) {
			//only do this for a follow tab on the profile of the logged in user
			ApiFactory.getInstance().getUserFollowingPublishers(mUserId, initialPos, getLastItemId(), this);
		}
		else {
			// The cursor is the API id of the last loaded row. If that id is 0, paging restarts: a
			// last row with apiId 0 leads to getUserFollowingUsers(id, 0, null).
			Long lastItemId = null;
			if (!isEmpty()) {
				lastItemId = getItem(mList.size() - 1).getApiId();
				if (lastItemId != null && lastItemId == 0) {
					lastItemId = null;
					initialPos = 0;
				}
			}
			ApiFactory.getInstance().getUserFollowingUsers(mUserId, initialPos, lastItemId, this);
		}
		
	}

	@Override
	public void onPublishersReady(UsersApiResponse result) {
		Log.i("userfollowingadapter", "onPublishersReady");
		// The total grows by the number of publishers returned, so the count covers publishers as
		// well as users.
		mTotalSize += result.getUsers().size();
		onMoreItemsReady(result.getUsers());
	}
	
}
