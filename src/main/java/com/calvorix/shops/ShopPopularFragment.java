/*
 * Shop tab fragment that builds a ShopPopularAdapter for the shop domain taken from its arguments.
 */
package com.calvorix.shops;

import android.os.Bundle;
import android.view.View;

import com.calvorix.datamodel.Shop;
import com.calvorix.feed.adapters.FeedAdapter;

public class ShopPopularFragment extends ShopFragment {

	private ShopPopularAdapter mAdapter;
	private String mShopDomain;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Reading the domain before super.onViewCreated means it is already set if the base class
		// creates the adapter there.
		mShopDomain = getArguments().getString("extra.shop.domain.string");
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected FeedAdapter<?> createAdapter() {
		Shop shop = getShop();
		mAdapter = new ShopPopularAdapter(getCalvorixActivity(), getView(), getLayoutColumnsNumber(), mShopDomain,
		        shop, ShopActivity.POPULAR_TAB);
		// setShop is called only for a non-null shop.
		if (shop != null) {
			mAdapter.setShop(shop);
		}
		return mAdapter;
	}

}
