/*
 * Offers login and signup to a user who is not logged in; each button opens its screen for a
 * result, tagged with the host's LOGIN_INTENT request code and a true boolean extra.
 */
package com.calvorix.item_add;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvorix.BaseFragment;
import com.calvorix.LogInManuallyActivity;
import com.calvorix.R;
import com.calvorix.SignUpManuallyActivity;

public class AddFindNotLoggedIn extends BaseFragment implements View.OnClickListener{

	public static AddFindNotLoggedIn getInstance() {
		return new AddFindNotLoggedIn();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment__add_find_not_logged_in, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Listeners are set on each resume, after the view exists, rather than once in
		// onViewCreated.
		getView().findViewById(R.id.startLogin).setOnClickListener(this);
		getView().findViewById(R.id.startSignup).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.startLogin) {
			Intent i = new Intent(getActivity(), LogInManuallyActivity.class);
			i.putExtra("extra.activity.open_from_add_item.boolean", true);
			// Started through the activity rather than the fragment, so any result is delivered to
			// the host activity, not to this fragment.
			getActivity().startActivityForResult(i, AddFindActivity.LOGIN_INTENT);			
		} else	if (v.getId() == R.id.startSignup) {
			Intent i = new Intent(getActivity(), SignUpManuallyActivity.class);
			i.putExtra("extra.activity.open_from_add_item.boolean", true);
			getActivity().startActivityForResult(i, AddFindActivity.LOGIN_INTENT);
		}
	}
	
}
