/*
 * Base for follower and following lists. Rows are inflated from listitem__follows and bound
 * through UserViewHandler, and each item is a UserWrapper holding a user or a publisher.
 * Subclasses send the requests; user results arrive in onUsersReady and go to onMoreItemsReady.
 * mMyList keeps loaded rows and is created lazily in loadLastObjectsFromMemory, which must run
 * before the clear and append methods.
 */
package com.calvorix.users.adapters;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.R;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.UsersApiResponse;
import com.calvorix.datamodel.User;
import com.calvorix.datamodel.UserWrapper;
import com.calvorix.feed.adapters.NetworkedAdapter;
import com.calvorix.handlers.UserViewHandler;

import java.util.ArrayList;
import java.util.List;

public abstract class UsersAdapter extends NetworkedAdapter<UserWrapper> implements CalvorixApi.UsersListener {

	private List<UserWrapper> mMyList;

	public UsersAdapter(BaseActivity activity, View fragmentView, int totalSize) {

		super(activity, fragmentView, R.layout.listitem__follows, totalSize);
	}


	@Override
	protected Object createViewHandler(View v) {
		return new UserViewHandler(v);
	}
	
	@Override
	protected void populateView(Object handler, int position) {
		UserViewHandler theHandler = (UserViewHandler) handler;
		User user = getItem(position).getUser();
		// A wrapper with no user is shown from its publisher instead, as the following list's
		// publisher results produce.
		if (user != null) {
			theHandler.populate(user);
		} else {
			theHandler.populate(getItem(position).getPublisher());
		}
	}

	@Override
	public void onUsersReady(UsersApiResponse result) {
		onMoreItemsReady(result.getUsers());
	}


	@Override
	protected void cleanObjectsFromMemory() {
		mMyList.clear();
	}


	@Override
	protected void loadLastObjectsFromMemory(List<UserWrapper> listToPopulate) {
		if (mMyList == null) {
			mMyList = new ArrayList<UserWrapper>();
		}
		listToPopulate.addAll(mMyList);	
	}


	@Override
	protected void addObjectsToMemory(List<UserWrapper> newItems) {
		mMyList.addAll(newItems);
	}

	
	/**
	 * Wraps each user with its API id as the key, so 3 users give 3 wrappers in the same order,
	 * then appends them as one page.
	 */
	public void onMoreUsersReady(List<User> users) {
		List<UserWrapper> newList = new ArrayList<UserWrapper>();
		for (User u : users) {
			newList.add(new UserWrapper(u.getApiId(), u));
		}
		onMoreItemsReady(newList);
	}

}
