/*
 * Backs the popular feed list. makeApiCall starts a timer and asks the shared api factory for
 * popular items from the given offset, passing the id of the last loaded item (null while the list
 * is empty) and this adapter as the callback. onEntitiesReady reports the elapsed time under
 * "feed"/"popular" before passing the response on. Cached popular items are added to the list
 * passed to loadLastObjectsFromMemory.
 */
package com.calvorix.feed.adapters;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.EntitiesApiResponse;
import com.calvorix.dao.PopularItemCache;
import com.calvorix.datamodel.Entity;
import com.calvorix.feed.FeedFragment;

import java.util.List;

public class PopularFeedAdapter extends EntitiesFeedAdapter {

    public PopularFeedAdapter(BaseActivity activity, View fragmentView, int columns) {
        super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_popular, columns);
    }

    @Override
    protected void makeApiCall(int startingOn) {
        // The timer starts before the request is sent, so the duration reported in onEntitiesReady
        // covers the whole network round trip.
        startTimer();
        ApiFactory.getInstance().getPopularItems(startingOn, getLastItemId(), this);
    }

    @Override
    protected void loadLastObjectsFromMemory(List<Entity> listToPopulate) {
        listToPopulate.addAll(PopularItemCache.getInstance().getItems(getContext()));
    }

    @Override
    protected int getFeedType() {
        return FeedFragment.POPULAR;
    }

    @Override
    public void onEntitiesReady(EntitiesApiResponse result) {
        // Reported before the parent handles the result, so the time spent processing the items is
        // not counted.
        sendTimerValue("feed", "popular");
        super.onEntitiesReady(result);
    }
}
