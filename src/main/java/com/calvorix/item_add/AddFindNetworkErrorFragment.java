/*
 * Shows the network error layout with a retry button, used when the scrape fails for network
 * reasons.
 */
package com.calvorix.item_add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvorix.BaseFragment;
import com.calvorix.R;

public class AddFindNetworkErrorFragment extends BaseFragment implements View.OnClickListener{

	public static AddFindNetworkErrorFragment getInstance() {
		return new AddFindNetworkErrorFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment__network_error, null);		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.buttonRetry).setOnClickListener(this);
	}
	
	/**
	 * Retry asks the host to scrape again, which also swaps the loading screen back in; the host
	 * must be an AddFindActivity for the cast.
	 */
	@Override
	public void onClick(View v) {
		((AddFindActivity)getActivity()).loadItem();
	}

}
