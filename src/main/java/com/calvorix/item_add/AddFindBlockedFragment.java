/*
 * Shows a fixed notice when the scrape reports the link as blocked; it has no controls, and each
 * getInstance call makes a new instance.
 */
package com.calvorix.item_add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvorix.BaseFragment;
import com.calvorix.R;

public class AddFindBlockedFragment extends BaseFragment {

	public static AddFindBlockedFragment getInstance() {
		return new AddFindBlockedFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment__addfind_item_blocked, null);
	}

}
