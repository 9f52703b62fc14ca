/*
 * Loads the shops tab of search results into a ShopsAdapter. makeApiCall sends the query with the
 * count of shops already listed. onActionCompleted wraps each returned Shop in a ShopWrapper keyed
 * by its API id and hands the batch to onMoreItemsReady. The three memory hooks are empty, so
 * search results skip that persistence.
 */
package com.calvorix.search;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.GlobalSearchResponse;
import com.calvorix.datamodel.Shop;
import com.calvorix.datamodel.ShopWrapper;
import com.calvorix.shops.ShopsAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapterShops extends ShopsAdapter implements CalvorixApi.GenericListener<GlobalSearchResponse> {

	private String	mSearchString;

	public SearchAdapterShops(BaseActivity activity, View fragmentView, String searchString) {
		super(activity, fragmentView, -1);
		this.mSearchString = searchString;
	}

	@Override
	protected void makeApiCall(int initialPos) {
		ApiFactory.getInstance().searchShops(mSearchString, mList.size(), this);
	}

	@Override
	public void onActionCompleted(GlobalSearchResponse result) {
		// An empty shop list still produces an empty batch for onMoreItemsReady.
		List<ShopWrapper> newList = new ArrayList<ShopWrapper>();
		for (Shop s : result.getShops()) {
			newList.add(new ShopWrapper(s.getApiId(), s));
		}
		onMoreItemsReady(newList);
	}

	@Override
	protected void loadLastObjectsFromMemory(List<ShopWrapper> listToPopulate) {
		// disable persistence for this
	}

	@Override
	protected void cleanObjectsFromMemory() {
		// disable persistence for this
	}

	@Override
	protected void addObjectsToMemory(List<ShopWrapper> newItems) {
		// disable persistence for this
	}

}
