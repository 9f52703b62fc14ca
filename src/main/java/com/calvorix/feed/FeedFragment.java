/*
 * Maps the integer feed types to tab titles, analytics-style labels and the adapter each feed
 * uses. newInstance returns AggregatedFeedFragment for AGGREGATED and a FeedFragment carrying the
 * type under FEED_TYPE for every other value. The parent NetworkedFragment calls createAdapter
 * when the view is created. Only LOVES_I_FOLLOW needs a logged-in user; until then it has no
 * adapter and onResume shows the login or sign-up prompt. After a login, onResume creates and
 * binds the missing adapter.
 */
package com.calvorix.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calvorix.BaseFragment;
import com.calvorix.LogInManuallyActivity;
import com.calvorix.R;
import com.calvorix.SignUpManuallyActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.feed.adapters.AggregatedFeedAdapter;
import com.calvorix.feed.adapters.FeedAdapter;
import com.calvorix.feed.adapters.FindsFeedAdapter;
import com.calvorix.feed.adapters.LatestLovesAdapter;
import com.calvorix.feed.adapters.LovesIFollowAdapter;
import com.calvorix.feed.adapters.PopularFeedAdapter;

public class FeedFragment extends NetworkedFragment {
	
	/**
	 * Argument key that holds one of the integer constants below.
	 */
	public static final String FEED_TYPE = "feed_type";
	
	/**
	 * getTitle, getRef and newInstance take these same values, so a type doubles as a tab
	 * position.
	 */
	public static final int POPULAR = 0;
	public static final int LOVES_I_FOLLOW = 1;
	public static final int LATEST_LOVES = 2;
	public static final int FRESH = 3;
	public static final int AGGREGATED = 4;
	public static final int OTHER = 5;
	
	
	/**
	 * Missing arguments give false. A bundle without the key reads as 0, meaning POPULAR, which
	 * also gives false.
	 */
	protected boolean requiresLogin() {
		boolean requiresLogin = false;
		if (getArguments() != null) {
			switch (getArguments().getInt(FEED_TYPE)) {
			case LOVES_I_FOLLOW:
				requiresLogin = true;
				break;
			default:
				break;
				
			}
		}
		return requiresLogin;
	}
	
	public boolean isCurrentlyRefreshable() {
		// False only for a feed that needs login while no user is logged in.
		if (requiresLogin() && !ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
			return false;
		}
		
		return true;
	}
	
	public static String getTitle(Context context, int position) {
		String title = "";
		// LATEST_LOVES and FRESH share a title, as do LOVES_I_FOLLOW and AGGREGATED. OTHER and any
		// unlisted value return the empty string.
		switch (position) {
			case POPULAR:
			title = context.getString(R.string.discover_tab_popular_items);
			break;
		case LOVES_I_FOLLOW:
			title = context.getString(R.string.discover_tab_feed);
			break;
		case LATEST_LOVES:
			title = context.getString(R.string.discover_tab_latest_items);
			break;
		case FRESH:
			title = context.getString(R.string.discover_tab_latest_items);
			break;
		case AGGREGATED:
			title = context.getString(R.string.discover_tab_feed);
			break;
		case OTHER :
			title = "";
		}
		return title;
	}
	
	
	public static String getRef(int value) {
		String ref;
		// OTHER (5) and any unlisted value fall through to "Unknown Feed".
		switch (value) {
		case POPULAR:
			ref = "Popular";
			break;
		case LOVES_I_FOLLOW:
			ref = "Loves I Follow";
			break;
		case LATEST_LOVES:
			ref = "Latest loves";
			break;
		case FRESH:
			ref = "Fresh";
			break;
		case AGGREGATED:
			ref = "Your Feed";
			break;
		default:
			ref = "Unknown Feed";
		}
		return ref;
	}
	
	public static BaseFragment newInstance(int feedType) {
		BaseFragment fragment;		
		// The aggregated fragment gets no arguments; every other type is stored under FEED_TYPE.
		if(feedType == AGGREGATED){
			fragment = new AggregatedFeedFragment();
		}else{
			Bundle args = new Bundle();
			args.putInt(FEED_TYPE, feedType);
			fragment = new FeedFragment();
			fragment.setArguments(args);
		}
		
		return fragment;
	}
	
	
	@Override
	protected FeedAdapter<?> createAdapter() {
	        FeedAdapter<?> adapter = null;
	        // With no arguments this falls back to the aggregated adapter; newInstance always sets
	        // arguments on FeedFragment.
	        if (getArguments() == null) {
	            adapter = new AggregatedFeedAdapter(getCalvorixActivity(), getView());
	        } else {
	            switch (getArguments().getInt(FEED_TYPE)) {
	                case POPULAR:
	                    adapter = new PopularFeedAdapter(getCalvorixActivity(), getView(), getLayoutColumnsNumber());
	                    break;
	                case LOVES_I_FOLLOW:
	                    // A logged-out user gets a null adapter here, and onResume creates it
	                    // after a login. OTHER and unlisted types also return null.
	                    if (ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
	                        adapter = new LovesIFollowAdapter(getCalvorixActivity(), getView(), getLayoutColumnsNumber());
	                    }
	                    break;
	                case LATEST_LOVES:
	                    adapter = new LatestLovesAdapter(getCalvorixActivity(), getView(), getLayoutColumnsNumber());
	                	break;
	                case FRESH:
	                    adapter = new FindsFeedAdapter(getCalvorixActivity(), getView(), getLayoutColumnsNumber());
	                	break;
	            }
	        }
	        return adapter;
	    }

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			// Runs only for the login-only feed while logged out. Every other case shows the feed
			// layout and fills in a missing adapter.
			if (requiresLogin() && !ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
				getView().findViewById(R.id.iFollowLoggedInLayout).setVisibility(View.GONE);
				getView().findViewById(R.id.iFollowNotLoggedInLayout).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.noFollow).setVisibility(View.GONE);

				View.OnClickListener ocl = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.startLogin ) {
	    					startActivity(new Intent(getActivity(), LogInManuallyActivity.class));
	    				}else if (v.getId() == R.id.startSignup ) {
	    					startActivity(new Intent(getActivity(), SignUpManuallyActivity.class));
	    				}
						// Runs after either start call, so the new screen slides in while this one
						// stays in place.
						getActivity().overridePendingTransition(R.animator.slide_in, R.animator.stay);
					}
				};

				getView().findViewById(R.id.startLogin).setOnClickListener(ocl);
				getView().findViewById(R.id.startSignup).setOnClickListener(ocl);
			} else {
				getView().findViewById(R.id.iFollowLoggedInLayout).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.iFollowNotLoggedInLayout).setVisibility(View.GONE);
				// Built only once. A feed that had no adapter at view creation gets one on the
				// first resume after login.
				if (mAdapter == null) {
					mAdapter = createAdapter();
					bindAdapter();
				}
			}
		}
	}



}
