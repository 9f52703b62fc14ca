/*
 * Shop tab fragment for the current user's loves on one shop. It uses its own layout and shows
 * that layout's logged-in section only when a user is logged in. Otherwise it shows the activity's
 * login and signup prompt, whose buttons open the matching screens. createAdapter builds a
 * ShopMylovesAdapter for the domain taken from the arguments.
 */
package com.calvorix.shops;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvorix.LogInManuallyActivity;
import com.calvorix.R;
import com.calvorix.SignUpManuallyActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.datamodel.Shop;
import com.calvorix.feed.adapters.FeedAdapter;

public class ShopMylovesFragment extends ShopFragment implements View.OnClickListener {

	private ShopMylovesAdapter mAdapter;
	private String mShopDomain;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with a null parent, so layout params from the container are not applied to the
		// root.
		return inflater.inflate(R.layout.fragment__shop_myloves, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The domain must be set before super.onViewCreated, in case the adapter is built there.
		mShopDomain = getArguments().getString("extra.shop.domain.string");
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The login state is checked on every resume, so returning from the login or signup screen
		// switches the view. When logged out, the adapter reference is dropped as well.
		if (!ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
			getView().findViewById(R.id.loggedInLayout).setVisibility(View.GONE);
			getActivity().findViewById(R.id.iFollowNotLoggedInLayout).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.startLogin).setOnClickListener(this);
			getActivity().findViewById(R.id.startSignup).setOnClickListener(this);
			mAdapter = null;
		} else {
			getView().findViewById(R.id.loggedInLayout).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.iFollowNotLoggedInLayout).setVisibility(View.GONE);
		}
		// Rebuilds the options menu so it matches the login state found above.
		getSherlockActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onClick(View v) {
		// Each prompt button starts its own activity, and taps on any other view are ignored.
		if (v.getId() == R.id.startLogin) {
			startActivity(new Intent(getActivity(), LogInManuallyActivity.class));
		} else if (v.getId() == R.id.startSignup) {
			startActivity(new Intent(getActivity(), SignUpManuallyActivity.class));
		}
	}

	@Override
	protected FeedAdapter<?> createAdapter() {
		Shop shop = getShop();
		mAdapter = new ShopMylovesAdapter(getCalvorixActivity(), getView(), getLayoutColumnsNumber(), mShopDomain,
		        shop, ShopActivity.MYLOVES_TAB);
		// setShop is applied only to a non-null shop.
		if (shop != null) {
			mAdapter.setShop(shop);
		}
		return mAdapter;
	}
}
