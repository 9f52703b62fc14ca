package com.calvorix;

import android.content.Intent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calvorix.search.SearchActivity;

/**
 * A refreshable screen with a search action that opens the search on a given tab.
 */
public abstract class BaseActivitySearchableRefreshable extends BaseActivityRefreshable {

    private int mSearchInitialTab;

    public void setSearchInitialTab(int tab) {
        mSearchInitialTab = tab;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.searchable, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            Intent i = new Intent(this, SearchActivity.class);
            i.putExtra(SearchActivity.EXTRA_INITIAL_TAB, mSearchInitialTab);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
