/*
 * Base for feeds of loves. Each row shows the entity wrapped by the love at its position, and a
 * loves response is appended before the list is refreshed. Subclasses supply the request, the
 * cache and the feed type.
 */
package com.calvorix.feed.adapters;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.LovesApiResponse;
import com.calvorix.datamodel.Love;
import com.calvorix.handlers.ItemViemHandler;

import java.util.List;

public abstract class LovesFeedAdapter extends FeedAdapter<Love> implements
	CalvorixApi.LovesListener {

    public LovesFeedAdapter(BaseActivity activity, View fragmentView, CalvorixApi.LoveLocation location, int columns) {
	super(activity, fragmentView, location, columns, -1);
    }


    @Override
    protected void populateView(Object handler, int position) {
	if (handler != null) {
	    final Love love = this.getItem(position);
	    final ItemViemHandler theHandler = (ItemViemHandler) handler;
	    // The handler is given the love's entity rather than the love, so love rows render like
	    // entity rows.
	    theHandler.setValues(love.getEntity(), position);
	}
    }

    @Override
    public void onLovesReady(LovesApiResponse result){
	onMoreItemsReady(result.getLoves());
	LovesFeedAdapter.this.notifyDataSetChanged();
    }

    @Override
    protected final void cleanObjectsFromMemory() {

    }

    @Override
    protected final void addObjectsToMemory(List<Love> newItems) {
    }

    /**
     * Redeclared abstract so each concrete loves feed supplies its own request.
     */
    @Override
    protected abstract void makeApiCall(int initialPos);

}
