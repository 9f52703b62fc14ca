/*
 * Hosts two swipeable tabs of people lists, popular users and bloggers, in a ViewPager whose pages
 * are PeopleFragment instances built lazily per position and kept in the adapter's cache.
 * Selecting a page updates mCurrentTab, which getCurrentFragment resolves back through the
 * adapter, and sends a screen name to analytics. Each resume saves this activity's class name in
 * the default shared preferences.
 */
package com.calvorix.people;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.calvorix.BaseActivitySearchableRefreshable;
import com.calvorix.BaseFragment;
import com.calvorix.BaseFragmentPagerAdapter;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.search.SearchActivity;

public class PeopleActivity extends BaseActivitySearchableRefreshable implements ViewPager.OnPageChangeListener {

    public static final int POPULAR_USERS = 0;
    public static final int BLOGGERS = 1;

    private MyPagerAdapter mAdapter;
    private ViewPager mPager;
    private int mCurrentTab;

    @Override
    public BaseFragment getCurrentFragment() {
        // Goes through getItem, so asking for a tab that has not been built yet creates and caches
        // its fragment rather than returning null.
        return (BaseFragment) mAdapter.getItem(mCurrentTab);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewForMenu(R.layout.activity__discover);
        setMenuActiveView(R.id.menuPeople);
        setTitle(R.string.action_bar_title_people);

        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        configurePageIndicator(mPager, this, POPULAR_USERS);
        // Called directly so the starting tab is stored and tracked before the user swipes to any
        // page.
        onPageSelected(POPULAR_USERS);
        setSearchInitialTab(SearchActivity.PEOPLE_TAB);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	SharedPreferences.Editor prefs =
                PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Records this class as the last top-level screen; commit() writes synchronously before
        // onResume returns.
        prefs.putString("com.calvorix.last.top.level.activity.class.string", getClass().getName());
        prefs.commit();
    	
    }
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		 
	}

    public class MyPagerAdapter extends BaseFragmentPagerAdapter {

    	public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public String getPageTitle (int position) {
			String title = null;
			// Positions other than the two tab constants fall through and yield a null title.
			switch (position) {
			case POPULAR_USERS:
				title = getString(R.string.people_tab_popular_users);
				break;
			case BLOGGERS:
				title = getString(R.string.people_tab_bloggers);
				break;
			}
			return title;
		}
		
		@Override
        public Fragment getItem(int position) {
			// Reuses the cached fragment for this position; only a cache miss builds a new one and
			// stores it.
			BaseFragment f = getCache(position);
			if (f == null) {
				f = (PeopleFragment) PeopleFragment.newInstance(position);
				setCache(position, f);
			}
			return f; 
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		 
		
	}

	@Override
	public void onPageSelected(int page) {
		mCurrentTab = page;
		// For example, page 1 tracks "PeopleActivity/Bloggers"; an unknown page leaves only the
		// class name and the slash.
		CalvorixApp.analyticsTrackScreen(getClass().getSimpleName() + "/" + getRef(page));
	}

	private String getRef(int position) {
		String ref = "";
		switch (position) {
		case POPULAR_USERS:
			ref = "PopularUsers";
			break;
		case BLOGGERS:
			ref = "Bloggers";
		}
		return ref;
	}
}
