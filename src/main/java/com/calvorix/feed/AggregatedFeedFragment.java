/*
 * Shows the user's aggregated feed in a grid, or a prompt to log in or sign up when no user is
 * logged in. onCreateView builds an adapter, binds it to the grid and uses the host activity as
 * the adapter's refresh listener. onResume checks the login state on every resume: logged out, it
 * shows the prompt and clears mAdapter; logged in with no adapter, it builds and binds a new one.
 * A broadcast receiver for follower and followed-shop changes also clears mAdapter, so the next
 * logged-in resume rebuilds the feed. reload and isRefreshing pass through to the adapter, and
 * item clicks open ItemDetailActivity at the tapped position.
 */
package com.calvorix.feed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calvorix.BaseActivityRefreshable;
import com.calvorix.BaseFragment;
import com.calvorix.LogInManuallyActivity;
import com.calvorix.R;
import com.calvorix.SignUpManuallyActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.feed.adapters.AggregatedFeedAdapter;
import com.calvorix.item.ItemDetailActivity;

public class AggregatedFeedFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Set to null whenever the feed must be rebuilt; onResume recreates it only while it is null.
	 */
	private AggregatedFeedAdapter mAdapter;
	
	private BroadcastReceiver mFollowersChangedReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment__feed, null);
		
		mAdapter = new AggregatedFeedAdapter(getCalvorixActivity(), view);
        
		final GridView grid = (GridView) view.findViewById(R.id.listView);
		grid.setAdapter(mAdapter);
		// The host activity must be a BaseActivityRefreshable, or this cast throws
		// ClassCastException.
		BaseActivityRefreshable activity = (BaseActivityRefreshable) getActivity();
		mAdapter.setOnRefreshListener(activity);
		grid.setOnItemClickListener(this);
		
		return view;
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mFollowersChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            	//in both news-cases (new follower added or removed) we hide the
            	//"Follow your first 3 people" sign
            	getView().findViewById(R.id.noFollow).setVisibility(View.INVISIBLE);
            	// Clearing the adapter makes the next logged-in onResume build a fresh adapter and
            	// bind it again, so the grid reloads with the changed follow list.
            	mAdapter = null;
            }
        };
        
        // One receiver object is registered under two filters, so a change to either count hides
        // the sign and drops the adapter.
        if(mFollowersChangedReceiver != null){
        	//listen if a new follower was added
        	getActivity().registerReceiver(mFollowersChangedReceiver, new IntentFilter("com.calvorix.num.followers.change"));
        	//listen if a new shop was followed
        	getActivity().registerReceiver(mFollowersChangedReceiver, new IntentFilter("com.calvorix.num.shopfollowers.change"));
        }
		
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mFollowersChangedReceiver != null){
        	// One unregisterReceiver call removes every filter registered for this receiver, which
        	// covers both registrations made in onViewCreated.
        	getActivity().unregisterReceiver(mFollowersChangedReceiver);
        }
    }


	@Override
	public void onResume() {
		super.onResume();
		
		// If the user is logged out but the fragment is detached, the else-if check fails as well,
		// so nothing on screen changes.
		if(! ApiFactory.getInstance().doubleCheckForUserLoggedIn()  && getActivity() != null) {
			
			getView().findViewById(R.id.iFollowLoggedInLayout).setVisibility(View.GONE);
			getView().findViewById(R.id.iFollowNotLoggedInLayout).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.noFollow).setVisibility(View.GONE);
			
			getView().findViewById(R.id.startLogin).setOnClickListener(this);
            getView().findViewById(R.id.startSignup).setOnClickListener(this);
            
            // Dropping the adapter makes the else branch build a new one on the first resume after
            // a login.
            mAdapter = null;
		}else if(getActivity() != null){
			
			getView().findViewById(R.id.iFollowLoggedInLayout).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.iFollowNotLoggedInLayout).setVisibility(View.GONE);
            
			if (mAdapter == null) {
				mAdapter = new AggregatedFeedAdapter(getCalvorixActivity(), getView());
				GridView grid = (GridView) getView().findViewById(R.id.listView);
				grid.setAdapter(mAdapter);
				grid.setOnItemClickListener(this);
			}
        }
		
		// Asks the activity to rebuild its options menu so it matches the layout just chosen.
		getSherlockActivity().supportInvalidateOptionsMenu();
	}
	
	@Override
	public boolean isRefreshing() {
		// Reports false with no adapter, and also while logged out, even if an old adapter is
		// still loading.
		boolean isRefreshing = mAdapter != null && mAdapter.isRefreshing();
		if(!ApiFactory.getInstance().doubleCheckForUserLoggedIn()){
			isRefreshing = false;
		}
		return isRefreshing;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.startLogin ) {
            startActivity(new Intent(getActivity(), LogInManuallyActivity.class));
            
        }else if (v.getId() == R.id.startSignup ) {
            startActivity(new Intent(getActivity(), SignUpManuallyActivity.class));
            
        }
	}
	
	@Override
	public boolean reload() {
		// Returns true only when an adapter existed to reload. The layout changes are tried either
		// way, and any exception they throw is ignored.
		boolean success = false;
		if(mAdapter != null){
			mAdapter.reload();
			success = true;
		}
		
		try{
			getView().findViewById(R.id.iFollowLoggedInLayout).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.noFollow).setVisibility(View.GONE);
			getSherlockActivity().supportInvalidateOptionsMenu();
		}catch (Exception e) {
			//sometimes the getView() causes an Exception ...
		}
		return success;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Intent i = new Intent(getActivity(), ItemDetailActivity.class);
		// On these older versions the flag brings an existing detail screen to the front instead
		// of stacking a new one.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			//pre HONEYCOMB
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}

		// FeedFragment.AGGREGATED tells the detail screen which feed the position belongs to.
		i.putExtra("extra.feed.type.int", FeedFragment.AGGREGATED);
		// The position is the grid index of the tapped item in this feed.
		i.putExtra("extra.selected.position.int", position);
		
		startActivity(i);
	}

}
