/*
 * Latest-loves feed. Pages come from getLatestLoves, the first items come from LatestLovesCache,
 * and item details get the LATEST_LOVES feed type.
 */
package com.calvorix.feed.adapters;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.LovesApiResponse;
import com.calvorix.dao.LatestLovesCache;
import com.calvorix.datamodel.Love;
import com.calvorix.feed.FeedFragment;

import java.util.List;

public class LatestLovesAdapter extends LovesFeedAdapter {

	public LatestLovesAdapter(BaseActivity activity, View fragmentView, int columns) {
		super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_latest_loves, columns);
	}

	@Override
	protected void makeApiCall(int initialPos) {
		// Starts the timer that onLovesReady reports, then passes initialPos and the last item id
		// to the request.
		startTimer();
		ApiFactory.getInstance().getLatestLoves(initialPos, getLastItemId(), this);
	}


	@Override
	protected void loadLastObjectsFromMemory(List<Love> listToPopulate) {
		listToPopulate.addAll(LatestLovesCache.getInstance().getItems(getContext()));
	}

	@Override
	protected int getFeedType() {
		return FeedFragment.LATEST_LOVES;
	}

	@Override
	public void onLovesReady(LovesApiResponse result) {
		// Timing is sent before super appends the loves and refreshes the list.
		sendTimerValue("feed","latest loves");
		super.onLovesReady(result);
	}
}
