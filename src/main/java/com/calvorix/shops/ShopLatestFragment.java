/*
 * Shop tab fragment that builds a ShopLatestAdapter for the shop domain taken from its arguments.
 */
package com.calvorix.shops;

import android.os.Bundle;
import android.view.View;

import com.calvorix.datamodel.Shop;
import com.calvorix.feed.adapters.FeedAdapter;

public class ShopLatestFragment extends ShopFragment {

	private ShopLatestAdapter mAdapter;
	private String mShopDomain;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The domain is read before super.onViewCreated, so it is already set if the base class
		// builds the adapter there.
		mShopDomain = getArguments().getString("extra.shop.domain.string");
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	protected FeedAdapter<?> createAdapter() {
		Shop shop = getShop();
		mAdapter = new ShopLatestAdapter(getCalvorixActivity(), getView(), getLayoutColumnsNumber(), mShopDomain, shop,
		        ShopActivity.LATEST_TAB);
		// setShop is called only when a shop exists.
		if (shop != null) {
			mAdapter.setShop(shop);
		}
		return mAdapter;
	}
}
