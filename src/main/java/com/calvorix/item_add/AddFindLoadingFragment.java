/*
 * Shows a loading layout whose loading view starts rotating as soon as the view is created.
 * getInstance returns a new fragment on each call.
 */
package com.calvorix.item_add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvorix.BaseFragment;
import com.calvorix.R;
import com.calvorix.utility.AnimUtils;

/**
 * Spinner shown while the shared page is scraped.
 */
public class AddFindLoadingFragment extends BaseFragment {

	public static AddFindLoadingFragment getInstance() {
		return new AddFindLoadingFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout params declared on the layout file's root are not applied
		// when inflating.
		return inflater.inflate(R.layout.fragment__addfind_loading, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		AnimUtils.startRotateAnimation(getActivity(), view.findViewById(R.id.loading));
	}
}
