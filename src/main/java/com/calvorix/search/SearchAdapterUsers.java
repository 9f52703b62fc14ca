/*
 * Loads the people tab of search results into a UsersAdapter. makeApiCall sends the query with the
 * count of users already listed. onActionCompleted wraps each returned User in a UserWrapper keyed
 * by its API id and hands the batch to onMoreItemsReady. The three memory hooks are empty, so
 * search results skip that persistence.
 */
package com.calvorix.search;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.GlobalSearchResponse;
import com.calvorix.datamodel.User;
import com.calvorix.datamodel.UserWrapper;
import com.calvorix.users.adapters.UsersAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapterUsers extends UsersAdapter implements CalvorixApi.GenericListener<GlobalSearchResponse> {

	private String	mSearchString;

	public SearchAdapterUsers(BaseActivity activity, View fragmentView, String searchString) {
		super(activity, fragmentView, -1);
		this.mSearchString = searchString;
	}

	@Override
	protected void makeApiCall(int initialPos) {
		ApiFactory.getInstance().searchPeople(mSearchString, mList.size(), this);
	}

	@Override
	public void onActionCompleted(GlobalSearchResponse result) {
		// An empty user list still produces an empty batch for onMoreItemsReady.
		List<UserWrapper> newList = new ArrayList<UserWrapper>();
		for (User u : result.getUsers()) {
			newList.add(new UserWrapper(u.getApiId(), u));
		}
		onMoreItemsReady(newList);
	}

	@Override
	protected void loadLastObjectsFromMemory(List<UserWrapper> listToPopulate) {
		// disable persistence for this
	}

	@Override
	protected void cleanObjectsFromMemory() {
		// disable persistence for this
	}

	@Override
	protected void addObjectsToMemory(List<UserWrapper> newItems) {
		// disable persistence for this
	}

}
