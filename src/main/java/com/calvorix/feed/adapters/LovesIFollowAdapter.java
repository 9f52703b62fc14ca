/*
 * Loves-I-follow feed. Pages come from getLovesIFollow, the first items come from
 * LovesIFollowCache, and item details get the LOVES_I_FOLLOW feed type.
 */
package com.calvorix.feed.adapters;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.LovesApiResponse;
import com.calvorix.dao.LovesIFollowCache;
import com.calvorix.datamodel.Love;
import com.calvorix.feed.FeedFragment;

import java.util.List;

public class LovesIFollowAdapter extends LovesFeedAdapter {

	public LovesIFollowAdapter(BaseActivity activity, View fragmentView, int columns) {
		super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_loves_i_follow, columns);
	}

	@Override
	protected void makeApiCall(int initialPos) {
		startTimer();
		// Same request shape as the other loves feeds: start position plus last item id, with this
		// adapter as listener.
		ApiFactory.getInstance().getLovesIFollow(initialPos, getLastItemId(), this);
	}


	@Override
	protected void loadLastObjectsFromMemory(List<Love> listToPopulate) {
		listToPopulate.addAll(LovesIFollowCache.getInstance().getItems(getContext()));
	}

	@Override
	protected int getFeedType() {
		return FeedFragment.LOVES_I_FOLLOW;
	}


	@Override
	public void onLovesReady(LovesApiResponse result) {
		// Reports the timer under "loves i follow" before super appends the loves and refreshes.
		sendTimerValue("feed","loves i follow");
		super.onLovesReady(result);
	}
}
