/*
 * Shows one search tab, configured only through the arguments newInstance stores: the tab constant
 * picks both the grid column resource and the search adapter NetworkedFragment receives, and the
 * query string goes to that adapter.
 */
package com.calvorix.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calvorix.R;
import com.calvorix.feed.NetworkedFragment;
import com.calvorix.feed.adapters.NetworkedAdapter;

public class SearchFragment extends NetworkedFragment {

	@Override
	protected int getLayoutColumns() {
		int type = getArguments().getInt(SearchActivity.EXTRA_INITIAL_TAB);
		// Returns a resource id, not a count; only the items tab uses the entity column setting,
		// while people and shops share the people one.
		return type == SearchActivity.ITEMS_TAB ? R.integer.grid_columns__entities : R.integer.grid_columns__people;
	}

	@Override
	protected NetworkedAdapter<?> createAdapter() {
		String searchString = getArguments().getString(SearchActivity.EXTRA_SEARCH_STRING);
		int type = getArguments().getInt(SearchActivity.EXTRA_INITIAL_TAB);

		// Tab 0 gets SearchAdapterEntities with the column count, tab 1 gets SearchAdapterUsers,
		// and any other value gets SearchAdapterShops.
		return type == SearchActivity.ITEMS_TAB ? new SearchAdapterEntities(getCalvorixActivity(), getView(), getLayoutColumnsNumber(), searchString) : type == SearchActivity.PEOPLE_TAB ? new SearchAdapterUsers(
				getCalvorixActivity(), getView(), searchString) : new SearchAdapterShops(getCalvorixActivity(), getView(), searchString);

	}

	public static Fragment newInstance(int initialTab, String searchString) {
		SearchFragment f = new SearchFragment();
		Bundle extras = new Bundle();
		extras.putInt(SearchActivity.EXTRA_INITIAL_TAB, initialTab);
		extras.putString(SearchActivity.EXTRA_SEARCH_STRING, searchString);
		f.setArguments(extras);

		return f;
	}
}
