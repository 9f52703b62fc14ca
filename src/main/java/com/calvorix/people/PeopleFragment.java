/*
 * Shows a people list in a grid whose column count comes from a resource, with the list type
 * passed through fragment arguments: newInstance stores it and createAdapter reads it back to
 * build a PeopleAdapter.
 */
package com.calvorix.people;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calvorix.R;
import com.calvorix.feed.NetworkedFragment;
import com.calvorix.feed.adapters.NetworkedAdapter;

public class PeopleFragment extends NetworkedFragment {

	private static final String EXTRA_PEOPLE_TYPE = "extras.people.type.int";

    @Override
    protected int getLayoutColumns() {
        return R.integer.grid_columns__people;
    }

    @Override
    protected NetworkedAdapter<?> createAdapter() {
    	// A missing extra reads as 0, which selects popular users.
    	int peopleType = getArguments().getInt(EXTRA_PEOPLE_TYPE);
        return new PeopleAdapter(getCalvorixActivity(), getView(), peopleType);
    }
    
    public static Fragment newInstance(int peopleType) {
    	Fragment f = new PeopleFragment();
		Bundle extras = new Bundle();
		extras.putInt(EXTRA_PEOPLE_TYPE, peopleType);
		f.setArguments(extras);
    	return f;
    }

}
