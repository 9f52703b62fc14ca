package com.calvorix.shops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.calvorix.datamodel.Shop;
import com.calvorix.feed.NetworkedFragment;
import com.calvorix.feed.adapters.NetworkedAdapter;

/**
 * Base Fragment for the Shops. Either Popular/Latest/Myloves
 *
 * Uses STICKY HEADERS LIBRARY FOR THE HEADERS FUNCTIONALITY
 */
public class ShopFragment extends NetworkedFragment {

	private BroadcastReceiver mReceiver;
	private Shop mShop;

	@Override
	public void onCreate(Bundle extra) {
		super.onCreate(extra);

		// The receiver also checks the action, so only ACTION_RELOAD_SHOP triggers a reload.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(ShopActivity.ACTION_RELOAD_SHOP)) {
					if (mAdapter != null) {
						mAdapter.reload();
					}
				}
			}
		};

		// Registered in onCreate and removed in onDestroy so the pair spans the whole fragment
		// lifetime.
		if (mReceiver != null)
			getActivity().registerReceiver(mReceiver, new IntentFilter(ShopActivity.ACTION_RELOAD_SHOP));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mReceiver != null)
			getActivity().unregisterReceiver(mReceiver);
	}

    @Override
    protected NetworkedAdapter<?> createAdapter() {
  		// Returns no adapter; the subclasses build theirs, which becomes mAdapter, so the reload
  		// and shop updates act only once one is built.
  		return null;
    }

	@Override
	protected String getLayoutAs(){
		return "StickyGrid";
	}

    /**
     * Will give the shop to the Adapter
     * @param shop
     */
	@Override
	public void setShop(Shop shop) {
		// The shop is kept even without an adapter so getShop can return it.
		mShop = shop;
		if (mAdapter != null) {
			((ShopBaseAdapter<?>) mAdapter).setShop(mShop);
		}
	}

	public Shop getShop() {
		return mShop;
	}
}
