/*
 * Fresh-finds feed. It requests pages with getFreshItems, seeds the list from FreshItemCache and
 * tags item details with the FRESH feed type.
 */
package com.calvorix.feed.adapters;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.EntitiesApiResponse;
import com.calvorix.dao.FreshItemCache;
import com.calvorix.datamodel.Entity;
import com.calvorix.feed.FeedFragment;

import java.util.List;

public class FindsFeedAdapter extends EntitiesFeedAdapter {

	public FindsFeedAdapter(BaseActivity activity, View fragmentView, int columns) {
		super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_fresh_finds, columns);
	}

	@Override
	protected void makeApiCall(int initialPos) {
		startTimer();
		ApiFactory.getInstance().getFreshItems(initialPos, getLastItemId(), this);
	}


	@Override
	protected void loadLastObjectsFromMemory(List<Entity> listToPopulate) {
		// Cached items are appended after whatever the list already holds.
		listToPopulate.addAll(FreshItemCache.getInstance().getItems(getContext()));
	}

	@Override
	protected int getFeedType() {
		return FeedFragment.FRESH;
	}

	@Override
	public void onEntitiesReady(EntitiesApiResponse entities) {
		// Reports the timer from makeApiCall under "finds" before the base class appends the
		// entities.
		sendTimerValue("feed","finds");
		super.onEntitiesReady(entities);
	}
}
