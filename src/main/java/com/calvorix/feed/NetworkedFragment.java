/*
 * Base fragment that binds a subclass's adapter to the view with id listView, shown as a grid,
 * sticky-header grid or list depending on getLayoutAs. onCreateView inflates the layout for that
 * mode. onViewCreated then calls createAdapter and bindAdapter, in that order, because binding
 * needs both the view and the adapter. bindAdapter makes the host activity the refresh listener
 * and records the bound view in mAdapterView. isRefreshing and reload pass through to the adapter
 * and do nothing when it is null.
 */
package com.calvorix.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.calvorix.BaseActivityRefreshable;
import com.calvorix.BaseFragment;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.feed.adapters.NetworkedAdapter;
import com.calvorix.utility.ScrollDetectingListView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public abstract class NetworkedFragment extends BaseFragment {


    /**
     * Stays null when createAdapter returns null; subclasses may assign it later and call
     * bindAdapter again.
     */
    protected NetworkedAdapter<?> mAdapter;

    protected abstract NetworkedAdapter<?> createAdapter();

    /**
     * Does nothing when there is no adapter. Otherwise the host activity must be a
     * BaseActivityRefreshable, or the cast throws.
     */
    protected void bindAdapter() {
        if (mAdapter != null) {
            mAdapter.setOnRefreshListener((BaseActivityRefreshable) getActivity());
            if (getLayoutAs().equals("Grid")) {
                final GridView grid = (GridView) getView().findViewById(R.id.listView);
                grid.setNumColumns(getLayoutColumnsNumber());
                grid.setAdapter(mAdapter);
                mAdapterView = grid;
            } else if (getLayoutAs().equals("StickyGrid")) {
                StickyGridHeadersGridView grid = (StickyGridHeadersGridView) getView().findViewById(R.id.listView);
                grid.setNumColumns(getLayoutColumnsNumber());
                grid.setAdapter(mAdapter);
                mAdapterView = grid;
            } else {
                final ListView list = (ListView) getView().findViewById(R.id.listView);
                list.setAdapter(mAdapter);
                // The scroll listener is attached only in that mode, and only if the activity
                // implements the listener interface.
                if (getLayoutAs().equals("ScrollDetectingList")
                        && getCalvorixActivity() instanceof ScrollDetectingListView.OnListViewScrollListener) {
                    ((ScrollDetectingListView) list)
                            .setOnListViewScrollListener((ScrollDetectingListView.OnListViewScrollListener) getCalvorixActivity());
                }
                mAdapterView = list;
            }
        }

    }

    /**
     * Must return the same string in onCreateView and bindAdapter, so the view found by id has the
     * type that is cast.
     */
    protected String getLayoutAs() {
        return "Grid";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = createAdapter();
        bindAdapter();
    }

    @Override
    public boolean isRefreshing() {
        return (mAdapter != null && mAdapter.isRefreshing());
    }

    @Override
    public boolean reload() {
        // Returns true only when an adapter existed to reload.
        boolean success = false;
        if (mAdapter != null) {
            mAdapter.reload();
            success = true;

        }
        return success;
    }

    protected int getLayoutColumns() {
        return 0;
    }

    /**
     * A subclass's getLayoutColumns returning, for example, a resource id holding 3 gives 3
     * columns; 0 reads grid_columns__entities.
     */
    protected int getLayoutColumnsNumber() {
        int defaultColumnsRes = R.integer.grid_columns__entities;
        int columnsRes = getLayoutColumns();
        if (columnsRes == 0) {
            return CalvorixApp.getIntByRes(defaultColumnsRes);
        } else {
            return CalvorixApp.getIntByRes(columnsRes);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getLayoutAs().equals("Grid")) {
            return inflater.inflate(R.layout.fragment__feed, null);
        } else if (getLayoutAs().equals("StickyGrid")) {
            return inflater.inflate(R.layout.listcontainer__stickygridview, null);
        } else if (getLayoutAs().equals("ScrollDetectingList")) {
            return inflater.inflate(R.layout.fragment__content_feed, null);
        } else {
            return inflater.inflate(R.layout.listcontainer__listview, null);
        }
    }

    /**
     * Set by bindAdapter; stays null until an adapter has been bound.
     */
    protected AdapterView mAdapterView;

}
