/*
 * Shows one list of shops in a networked grid. newInstance stores the requested shop type in the
 * fragment arguments, and createAdapter later reads it back to choose between the popular and the
 * featured adapter.
 */
package com.calvorix.shops;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calvorix.R;
import com.calvorix.feed.NetworkedFragment;
import com.calvorix.feed.adapters.NetworkedAdapter;

public class ShopsFragment extends NetworkedFragment {

	private static final String EXTRA_SHOP_TYPE = "extras.people.type.int";

	@Override
	protected int getLayoutColumns() {
		return R.integer.grid_columns__people;
	}

	@Override
	protected NetworkedAdapter<?> createAdapter() {
		// This relies on the arguments bundle set by newInstance; Bundle.getInt returns 0 when the
		// key is absent.
		int tab = getArguments().getInt(EXTRA_SHOP_TYPE);
		// type 1 is the popular tab, anything else shows featured shops
		return (tab == ShopsActivity.POPULAR_SHOPS) ? (new ShopsAdapterPopular(getCalvorixActivity(), getView()))
				: (new ShopsAdapterFeatured(getCalvorixActivity(), getView()));
	}

	/**
	 * The type is kept in the arguments bundle, so the same list is rebuilt when the system
	 * recreates the fragment.
	 */
	public static Fragment newInstance(int shopType) {
		Fragment f = new ShopsFragment();
		Bundle extras = new Bundle();
		extras.putInt(EXTRA_SHOP_TYPE, shopType);
		f.setArguments(extras);
		return f;
	}
}
