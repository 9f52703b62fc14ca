/*
 * Feeds the items tab of search results into a FeedAdapter grid. makeApiCall requests entities
 * matching the query, and onActionCompleted appends each returned page both to mMyList and,
 * through onMoreItemsReady, to the adapter. A tap opens ItemDetailActivity with the whole
 * accumulated list and the tapped position. The three memory hooks are empty, so results are
 * neither stored nor restored through them.
 */
package com.calvorix.search;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.GlobalSearchResponse;
import com.calvorix.datamodel.Entity;
import com.calvorix.feed.FeedFragment;
import com.calvorix.feed.adapters.FeedAdapter;
import com.calvorix.handlers.ItemViemHandler;
import com.calvorix.item.ItemDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapterEntities extends FeedAdapter<Entity> implements CalvorixApi.GenericListener<GlobalSearchResponse> {

	/**
	 * Holds every entity received across all pages, in arrival order; this is the list sent to the
	 * detail screen.
	 */
	private ArrayList<Entity>	mMyList	= new ArrayList<Entity>();
	private String				mSearchString;

	public SearchAdapterEntities(BaseActivity activity, View fragmentView, int columns, String searchString) {
		super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_search, R.layout.listitem__entity_product, columns, -1);

		this.mSearchString = searchString;

	}

	@Override
	protected void populateView(Object handler, int position) {
		Entity item = getItem(position);
		ItemViemHandler theHandler = (ItemViemHandler) handler;
		// A null handler leaves the row unbound instead of throwing.
		if (theHandler != null) {
			theHandler.setValues(item, position);
		}
	}

	@Override
	public void onItemClicked(int position) {
		final Intent i = new Intent(getContext(), ItemDetailActivity.class);
		// Only below Honeycomb is FLAG_ACTIVITY_REORDER_TO_FRONT set, which brings an existing
		// detail activity forward instead of stacking a new one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}

		i.putExtra("extra.item.list.serializable", mMyList);
		i.putExtra("extra.selected.position.int", position);

		mActivity.startActivity(i);
	}

	@Override
	protected void makeApiCall(int initialPos) {
		// Sends the query with mList.size(), the count of rows already held, e.g. 20 after one
		// page of 20 results.
		ApiFactory.getInstance().searchEntities(mSearchString, mList.size(), this);
	}

	@Override
	public void onActionCompleted(GlobalSearchResponse result) {
		// Copies the page into mMyList first, so a tap on any newly shown row finds its entity in
		// the list passed to the detail screen.
		for (int i = 0; i < result.getItems().size(); i++) {
			mMyList.add(result.getItems().get(i));
		}
		onMoreItemsReady(result.getItems());
	}

	@Override
	protected int getFeedType() {
		return FeedFragment.OTHER;
	}

	@Override
	protected void loadLastObjectsFromMemory(List<Entity> listToPopulate) {
		// No memory persistence for this
	}

	@Override
	protected void cleanObjectsFromMemory() {
		// No memory persistence for this

	}

	@Override
	protected void addObjectsToMemory(List<Entity> newItems) {
		// No memory persistence for this

	}

}
