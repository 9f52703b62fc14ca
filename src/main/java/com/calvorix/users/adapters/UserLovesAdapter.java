/*
 * Shows the loves of a user as entity cells on the profile grid. Each request passes the
 * mPrivately flag with the user id, start position and last item id, and onLovesReady appends the
 * returned loves and redraws. mMyList keeps the loaded loves and is created lazily in
 * loadLastObjectsFromMemory, before the clear and append methods use it. Changing the flag through
 * setPrivate reloads the list, and a click stores the loaded list as the other feed.
 */
package com.calvorix.users.adapters;

import android.util.Log;
import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.LovesApiResponse;
import com.calvorix.dao.FeedDao;
import com.calvorix.datamodel.Love;
import com.calvorix.datamodel.User;
import com.calvorix.feed.FeedFragment;
import com.calvorix.handlers.ItemViemHandler;

import java.util.ArrayList;
import java.util.List;

public class UserLovesAdapter extends ProfileAdapter<Love> implements CalvorixApi.LovesListener {

	private long mUserId;
	/**
	 * Defaults to false and is set only by the seven-argument constructor or setPrivate; it is the
	 * first argument of each loves request.
	 */
	private boolean mPrivately = false;

	private List<Love> mMyList;

	public UserLovesAdapter(BaseActivity activity, View fragmentView, int columns, long userId, User user,
			Integer profileTab) {
		super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_profile_loves, columns, userId, user, profileTab);
		mUserId = userId;
		Log.e("UserLovesAdapter", "construct, without privately: " + mPrivately);
	}

	public UserLovesAdapter(BaseActivity activity, View fragmentView, int columns, long userId, User user,
			Integer profileTab, boolean privately) {
		super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_profile_loves, columns, userId, user, profileTab);
		mUserId = userId;
		mPrivately = privately;
		Log.e("UserLovesAdapter", "construct, with privately: " + mPrivately);
	}

	// reloads only when the setting actually changes
	public void setPrivate(boolean privately) {
		if (mPrivately == privately) {
			Log.e("UserLovesAdapter", "mPrivately==privately=" + privately);
		} else {
			mPrivately = privately;
			// The reload starts paging again under the new flag, so loves from both settings never
			// mix.
			reload();
		}
	}

	@Override
	protected void loadLastObjectsFromMemory(List<Love> listToPopulate) {
		// Created here on first use; cleanObjectsFromMemory and addObjectsToMemory assume this has
		// run.
		if (mMyList == null) {
			mMyList = new ArrayList<Love>();
		}
		listToPopulate.addAll(mMyList);
	}

	@Override
	protected void cleanObjectsFromMemory() {
		mMyList.clear();
	}

	@Override
	protected void addObjectsToMemory(List<Love> newItems) {
		mMyList.addAll(newItems);

	}

	@Override
	protected void makeApiCall(int initialPos) {
		// Uses ProfileAdapter's id, which setUser fills in when it was 0; while it is still 0, no
		// request is sent.
		long userId = getUserId();
		if(userId!=0) {
			Log.e("UserLovesAdapter", "makeApiCall, privately: " + mPrivately);
			ApiFactory.getInstance().getLatestLovesOfUser(mPrivately, userId, initialPos, getLastItemId(), this);
		}
	}

	@Override
	protected void populateView(Object handler, int position) {
		Love love = getItem(position);
		ItemViemHandler theHandler = (ItemViemHandler) handler;
		if (love == null) {
			theHandler.hideAll();
		} else {
			// Cells show the entity each love points to, not the love record itself.
			theHandler.setValues(love.getEntity(), position);
		}
	}

	@Override
	public void onLovesReady(LovesApiResponse result) {
		onMoreItemsReady(result.getLoves());
		notifyDataSetChanged();

	}

	public List<Love> getItemList() {
		return mMyList;
	}

	@Override
	protected int getFeedType() {
		return FeedFragment.OTHER;
	}

	@Override
	public void onItemClicked(int position) {
		// As in the finds list, the full loaded list becomes the other feed before the base
		// handler runs.
		FeedDao.replaceOtherFeed(getContext(), getItemList());
		super.onItemClicked(position);
	}

}
