/*
 * Shows one content tab whose type comes from the TAB_TYPE argument, and picks its adapter from
 * that type. A tab that needs login shows a login and signup prompt while logged out, and the list
 * layout otherwise. A broadcast receiver registered in onCreate and unregistered in onDestroy
 * either reloads the tab or redraws the adapter from memory. When this fragment is the activity's
 * current one, onResume and unblockApiCall create and bind the adapter if needed and release its
 * pending API call. When scrolling stops, the adapter is told which rows are on screen.
 */
package com.calvorix.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.calvorix.BaseActivityRefreshable;
import com.calvorix.BaseFragment;
import com.calvorix.LogInManuallyActivity;
import com.calvorix.R;
import com.calvorix.SignUpManuallyActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.content.adapters.AllContentAdapter;
import com.calvorix.content.adapters.ContentAdapter;
import com.calvorix.content.adapters.FollowingContentAdapter;
import com.calvorix.feed.NetworkedFragment;

/**
 * Discover page
 * 
 */
public class ContentFragment extends NetworkedFragment implements AbsListView.OnScrollListener {

    /**
     * The tab type - all, following
     */
    public static final String TAB_TYPE = "tab_type";

    /**
     * Tab types stored under TAB_TYPE. Only ALL and FOLLOWING get an adapter and a title, and
     * getRef names four types, mapping any other value to "Unknown Feed".
     */
    public static final int CONTENT_ALL = 0;
    public static final int CONTENT_FOLLOWING = 1;
    public static final int CONTENT_USER_SAVED = 2;
    public static final int CONTENT_PUBLISHER = 3;
    public static final int OTHER = 4;

    private BroadcastReceiver mReceiver;
    
    /**
     * Set only by the receiver, for the following tab when a publisher follow changes. Callers
     * read it through doRefreshOnPageSelected().
     */
    private boolean doRefreshOnPageSelected = false;

    public boolean doRefreshOnPageSelected() {
        return doRefreshOnPageSelected;
    }

    public void setDoRefreshOnPageSelected(boolean doRefreshOnPageSelected) {
        this.doRefreshOnPageSelected = doRefreshOnPageSelected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Follow-item and login actions trigger a full reload. Publisher follow, save and giveaway
        // changes only redraw the adapter from data in memory. A publisher follow change on the
        // following tab also flags a server refresh for when the page is next selected, because
        // that list depends on which publishers are followed.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.calvorix.action.item.follow.changed")
                        || intent.getAction().equals("com.calvorix.action.login")) {
                    reload();
                }
                else if (intent.getAction().equals("com.calvorix.action.publisher.follow.changed")
                        || intent.getAction().equals("com.calvorix.action.content.save.changed")
                        || intent.getAction().equals("com.calvorix.giveaway.change")) {
                    if (mAdapter != null)
                        mAdapter.refreshFromMemory();
                    
                    // if this is the following page, we should refetch from server            
                    if (intent.getAction().equals("com.calvorix.action.publisher.follow.changed")
                            && getArguments().getInt(ContentFragment.TAB_TYPE) == ContentFragment.CONTENT_FOLLOWING) 
                        setDoRefreshOnPageSelected(true);
                }
            }

        };

        // The same receiver is registered once for each of five actions, one filter each. The
        // single unregisterReceiver call in onDestroy removes all of these registrations together.
        if (mReceiver != null) {
            getActivity().registerReceiver(mReceiver, new IntentFilter("com.calvorix.action.publisher.follow.changed"));
            getActivity().registerReceiver(mReceiver, new IntentFilter("com.calvorix.action.content.save.changed"));
            getActivity().registerReceiver(mReceiver, new IntentFilter("com.calvorix.action.item.follow.changed"));
            getActivity().registerReceiver(mReceiver, new IntentFilter("com.calvorix.action.login"));
            getActivity().registerReceiver(mReceiver, new IntentFilter("com.calvorix.giveaway.change"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    /**
     * Layout ID for the fragment
     */
    @Override
    protected String getLayoutAs() {
        return "ScrollDetectingList";
    }

    /**
     * Only the FOLLOWING tab needs a login. A fragment without arguments counts as not needing
     * one.
     */
    protected boolean requiresLogin() {
        boolean requiresLogin = false;
        
        if ( getArguments() != null )
            switch (getArguments().getInt(ContentFragment.TAB_TYPE)) {
                case CONTENT_FOLLOWING:    
                    requiresLogin = true;
                    break;
                default:
                    break;
        }
        
        return requiresLogin;
    }

    /**
     * The login check runs only for tabs that need it, so the other tabs are always refreshable.
     */
    public boolean isCurrentlyRefreshable() {
        if ( requiresLogin() )
            return ApiFactory.getInstance().doubleCheckForUserLoggedIn();
        else
            return true;
    }

    /**
     * Get fragment title for particular position
     */
    public static String getTitle(Context context, int position) {
        // Only ALL and FOLLOWING have titles; any other position returns an empty string.
        String title = "";
        switch (position) {
            case CONTENT_ALL:
                title = context.getString(R.string.discover_tab_content_all);
                break;
            case CONTENT_FOLLOWING:
                title = context.getString(R.string.discover_tab_content_following);
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Get tracking ref for position
     * 
     * @param position - the tab type
     * @return the tracking ref
     */
    public static String getRef(int position) {
        // For example, getRef(2) gives "User saved stories" and getRef(4) gives "Unknown Feed".
        String ref = "";

        switch (position) {
            case CONTENT_ALL:
                ref = "All stories";
                break;
            case CONTENT_FOLLOWING:
                ref = "Stories I follow";
                break;
            case CONTENT_USER_SAVED:
                ref = "User saved stories";
                break;
            case CONTENT_PUBLISHER:
                ref = "Publisher stories";
                break;
            default:
                ref = "Unknown Feed";
                break;
        }

        return ref;
    }

    /**
     * Get new fragment instance
     * 
     * @param type the tab type ( e.g., all or following)
     * @return fragment
     */
    public static BaseFragment newInstance(int type) {
        // The type goes into the arguments bundle, which the framework keeps when it re-creates
        // the fragment. Every other method reads the type from there.
        Bundle args = new Bundle();
        args.putInt(TAB_TYPE, type);

        ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected ContentAdapter createAdapter() {
        // The result is null when there is no view yet, when the type is not ALL or FOLLOWING, or
        // when FOLLOWING is shown while logged out. Callers check for null before using it.
        ContentAdapter adapter = null;

        if (getView() != null) {
			switch (getArguments().getInt(TAB_TYPE)) {
			case CONTENT_ALL:
				adapter = new AllContentAdapter(getCalvorixActivity(), getView(), getLayoutColumnsNumber());
				break;
			case CONTENT_FOLLOWING:
			    if (ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
                    adapter = new FollowingContentAdapter(getCalvorixActivity(), getView(), getLayoutColumnsNumber());
			    }
				break;
			default:
				break;
			}
		}

        return adapter;
    }
    
    // unblocks the API call waiting this fragment
    public void unblockApiCall(boolean reload) {
        // create the adapter if it's not there
        if (mAdapter == null ) {
            // Bound only right after it is created, so an adapter that already exists is never
            // bound a second time.
            mAdapter = createAdapter();
            // don't let it bind twice
            bindAdapter();
        }
        
        // The reload flag is passed to the adapter unchanged. Nothing happens if creation returned
        // null, for example on a logged-out following tab.
        if ( mAdapter != null )
            ((ContentAdapter)mAdapter).unblockApiCall(reload);
    }
    
    @Override
    protected void bindAdapter() {            
        super.bindAdapter();
        // The scroll listener is attached only if the base bind produced an adapter view.
        // onScrollStateChanged depends on it.
        if ( mAdapterView != null )
            ((AbsListView)mAdapterView).setOnScrollListener(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) { 
            // A logged-out user on a tab that needs login gets the prompt layout instead of the
            // list. No adapter is created in this case.
            if (requiresLogin() &&
                    !ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
                getView().findViewById(R.id.iFollowLoggedInLayout).setVisibility(View.GONE);
                getView().findViewById(R.id.iFollowNotLoggedInLayout).setVisibility(View.VISIBLE);
                
                // force the layout now
                getView().findViewById(R.id.noFollow).setVisibility(View.GONE);
                
                View.OnClickListener ocl = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each button opens its own activity. The slide-in transition is applied
                        // after either one starts.
                        if (v.getId() == R.id.startLogin) {
                            ContentFragment.this.startActivity(new Intent(ContentFragment.this.getActivity(),
                                    LogInManuallyActivity.class));
                        }
                        else if (v.getId() == R.id.startSignup) {
                            ContentFragment.this.startActivity(new Intent(ContentFragment.this.getActivity(),
                                    SignUpManuallyActivity.class));
                        }
                        ContentFragment.this.getActivity().overridePendingTransition(R.animator.slide_in, R.animator.stay);
                    }
                };
                
                getView().findViewById(R.id.startLogin).setOnClickListener(ocl);
                getView().findViewById(R.id.startSignup).setOnClickListener(ocl);
            }
            else {
                // The user is logged in, or the tab does not need a login. The list layout is
                // shown and the adapter is created once.
                getView().findViewById(R.id.iFollowLoggedInLayout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.iFollowNotLoggedInLayout).setVisibility(View.GONE);
                if (mAdapter == null) {
                    mAdapter = createAdapter();
                    // don't let it bind twice
                    bindAdapter();
                }
                // A tab selected before its fragment had a view (a start on that tab) unblocks here.
                if (((BaseActivityRefreshable) getActivity()).getCurrentFragment() == this) {
                    // Passing true asks the adapter to reload when it releases its waiting call.
                    unblockApiCall(true);
                }
            }
        }
    }

    /**
     * Empty because only the idle state matters to this fragment.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The counts are released only when scrolling stops, using the visible range, for example
        // first 10 to last 15. This avoids doing the work on every scroll frame.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && mAdapter != null) {
            ((ContentAdapter)mAdapter).releaseHandlerAdapterCounts(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
        }
    }
}
