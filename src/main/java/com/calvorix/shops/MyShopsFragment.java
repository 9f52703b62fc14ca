/*
 * Hosts the grid of followed shops and switches between a logged-in view and a login or sign-up
 * prompt. onViewCreated builds a MyShopsAdapter and registers a broadcast receiver that drops the
 * adapter when followed shops change. onResume checks the login state each time: it clears the
 * adapter when logged out and rebuilds it when logged in with none present. Because both the
 * receiver and a logout only null the field, a fresh adapter is built on the next resume. reload()
 * asks the current adapter to reload and reports whether one existed.
 */
package com.calvorix.shops;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calvorix.BaseActivityRefreshable;
import com.calvorix.BaseFragment;
import com.calvorix.CalvorixApp;
import com.calvorix.LogInManuallyActivity;
import com.calvorix.R;
import com.calvorix.SignUpManuallyActivity;
import com.calvorix.api.ApiFactory;

public class MyShopsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Null after a logout or a followed-shops broadcast until onResume rebuilds it; reload()
     * returns false meanwhile.
     */
    private MyShopsAdapter mAdapter;
    private BroadcastReceiver mShopsFollowersChangedReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout params from the container are not applied to the root
		// view.
		return inflater.inflate( R.layout.fragment__myshops, null );
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        mAdapter = new MyShopsAdapter( getCalvorixActivity(), getView() );
	    BaseActivityRefreshable activity = (BaseActivityRefreshable)getActivity();
	    mAdapter.setOnRefreshListener( activity );
        GridView grid = (GridView)getView().findViewById( R.id.listView );
        grid.setNumColumns( CalvorixApp.getIntByRes( R.integer.grid_columns__people ) );
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener( this );

        this.mShopsFollowersChangedReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
            	//cleanup out the local shop list, it's indeterministic which items are added to the adapter when an account is followed/unfollowed
                mAdapter = null;
            }
        };

        //Hook up the broadcast, so the adapter is dropped when the followed shops change
        if(this.mShopsFollowersChangedReceiver != null){
            // Registered on the activity, so onDestroyView unregisters it through the same
            // activity.
            getActivity().registerReceiver(this.mShopsFollowersChangedReceiver, new IntentFilter( "com.calvorix.num.shopfollowers.change" ));
        }
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Unhook the broadcast receiver
        if(this.mShopsFollowersChangedReceiver != null){
            getActivity().unregisterReceiver(this.mShopsFollowersChangedReceiver);
        }
    }

    @Override
	public void onResume() {
		super.onResume();

		// The login state is checked on every resume, so returning from the login or sign-up
		// screens shows the matching layout.
		if( !ApiFactory.getInstance().doubleCheckForUserLoggedIn() ){
	    	getView().findViewById( R.id.iFollowLoggedInLayout ).setVisibility(View.GONE);
	    	getView().findViewById( R.id.iFollowNotLoggedInLayout ).setVisibility(View.VISIBLE);
	    	getView().findViewById( R.id.startLogin ).setOnClickListener( this );
	    	getView().findViewById( R.id.startSignup ).setOnClickListener( this );
	    	// Dropping the adapter while logged out forces a new one, and so a fresh list, after
	    	// the next login.
	    	mAdapter = null;
	    } else {
	    	getView().findViewById( R.id.iFollowLoggedInLayout ).setVisibility(View.VISIBLE);
	    	getView().findViewById( R.id.iFollowNotLoggedInLayout ).setVisibility(View.GONE);
	    	// Repeats the setup from onViewCreated, and runs only when the adapter was dropped.
	    	if( mAdapter == null ){
	    		mAdapter = new MyShopsAdapter( getCalvorixActivity(), getView() );
	    		BaseActivityRefreshable activity = (BaseActivityRefreshable)getActivity();
	    		mAdapter.setOnRefreshListener( activity );
	    		GridView grid = (GridView)getView().findViewById( R.id.listView );
	    		grid.setNumColumns( CalvorixApp.getIntByRes( R.integer.grid_columns__people ) );
                grid.setAdapter(mAdapter);
	    		grid.setOnItemClickListener( this );
	    	}
	    }

		// The menu is rebuilt so it matches the layout just chosen.
		getSherlockActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v){
		// These buttons get this listener only while logged out, in onResume.
		if( v.getId() == R.id.startLogin ){
			startActivity( new Intent( getActivity(), LogInManuallyActivity.class ) );
		}
		else if( v.getId() == R.id.startSignup ){
			startActivity( new Intent( getActivity(), SignUpManuallyActivity.class ) );
		}
	}

	@Override
	public boolean reload() {
		boolean success = false;
		// Returns true only when an adapter existed to reload. Either way, the logged-in layout is
		// shown and the empty prompt hidden, with missing views ignored.
		if( mAdapter != null ) {
			mAdapter.reload();
			success = true;
		}
		try {
	    	getView().findViewById( R.id.iFollowLoggedInLayout ).setVisibility(View.VISIBLE);
    		getView().findViewById( R.id.noFollow ).setVisibility(View.GONE);
		}
		catch (Exception e) { }
		return success;
	}
}
