/*
 * Dialog base class that shows a subclass's adapter in a grid or a list. setContentView inflates
 * the grid layout when getLayoutAs returns "Grid" and the list layout otherwise. populateDialog
 * then asks createAdapter for the adapter and binds it to R.id.listView, with the grid's column
 * count read from a resource. When a refresh completes, the activity's options menu is rebuilt.
 */
package com.calvorix.feed;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.calvorix.BaseDialogFragment;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.feed.adapters.NetworkedAdapter;
import com.calvorix.feed.adapters.NetworkedBaseAdapter;

/**
 * A class that can be used for a dialog that contains a list or a grid of items.
 */
public abstract class NetworkedDialogFragment extends BaseDialogFragment implements NetworkedBaseAdapter.RefreshListener {

    private NetworkedAdapter<?> mAdapter;

    protected abstract NetworkedAdapter<?> createAdapter();

    protected String getLayoutAs() {
        return "Grid";
    }

    /**
     * Subclasses return an integer resource id, not a column count; 0 selects the default
     * resource.
     */
    protected int getLayoutColumns() {
        return 0;
    }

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
    public View setContentView() {
        // Any value other than "Grid" selects the list layout.
        return getLayoutAs().equals("Grid") ? getActivity().getLayoutInflater().inflate(R.layout.listcontainer__gridview, null) : getActivity().getLayoutInflater().inflate(R.layout.listcontainer__listview, null);
    }

    @Override
    public void populateDialog(View view) {
        // Builds a new adapter on each call, replacing the field.
        mAdapter = createAdapter();
        if (getLayoutAs().equals("Grid")) {
            final GridView grid = (GridView) view.findViewById(R.id.listView);
            grid.setNumColumns(getLayoutColumnsNumber());
            grid.setAdapter(mAdapter);
        } else {
            final ListView list = (ListView) view.findViewById(R.id.listView);
            list.setAdapter(mAdapter);
        }
    }

    @Override
    public void onRefreshCompleted() {
    	try{
    		getSherlockActivity().supportInvalidateOptionsMenu();
    	} catch (Exception e) {
    		//getSherlockActivity() can return null, don't fail here!
    	}
    }

}
