package com.calvorix;

import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calvorix.feed.adapters.NetworkedBaseAdapter;

/**
 * A screen with a refresh action that reloads its current fragment; a spinner replaces the action
 * while that fragment is refreshing.
 */
public abstract class BaseActivityRefreshable extends BaseActivity implements NetworkedBaseAdapter.RefreshListener {

    protected MenuItem mRefresh;
    private boolean mCurrentlyRefreshable = true;
    /** A reload started from the refresh action runs until an adapter reports it completed. */
    private boolean mRefreshing;

    public abstract BaseFragment getCurrentFragment();

    public void setCurrentlyRefreshable(boolean refreshable) {
        mCurrentlyRefreshable = refreshable;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onRefreshCompleted() {
        mRefreshing = false;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.refreshable, menu);
        mRefresh = menu.findItem(R.id.menu_refresh);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        BaseFragment f = getCurrentFragment();
        mRefresh.setVisible(mCurrentlyRefreshable);
        mRefresh.setActionView(mRefreshing || f != null && f.isRefreshing() ? new ProgressBar(this) : null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            mRefreshing = getCurrentFragment().reload();
            supportInvalidateOptionsMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
