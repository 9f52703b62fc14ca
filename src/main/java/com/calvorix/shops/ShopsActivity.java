/*
 * Top-level shops screen with a ViewPager of three pages: my shops, popular shops and featured
 * shops, indexed by the constants below. The pager adapter creates each page's fragment once and
 * caches it by position. getCurrentFragment reads from that cache using mCurrentTab. Page
 * selection updates mCurrentTab and rebuilds the menu, where refresh is hidden on the my-shops
 * page for logged-out users. Each resume records this class name in the default shared
 * preferences.
 */
package com.calvorix.shops;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calvorix.BaseActivitySearchableRefreshable;
import com.calvorix.BaseFragment;
import com.calvorix.BaseFragmentPagerAdapter;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.search.SearchActivity;

public class ShopsActivity extends BaseActivitySearchableRefreshable implements ViewPager.OnPageChangeListener {

	private int mCurrentTab;
	private ViewPager mPager;
	public static final int MY_SHOPS = 0;
	public static final int POPULAR_SHOPS = 1;
	public static final int FEATURED_SHOPS = 2;
	private ShopsFragmentsAdapter mAdapter;

	/**
	 * The page order is fixed by the MY_SHOPS, POPULAR_SHOPS and FEATURED_SHOPS constants.
	 */
	public class ShopsFragmentsAdapter extends BaseFragmentPagerAdapter {

		public ShopsFragmentsAdapter(FragmentManager sf) {
			super(sf);
		}

		/**
		 * Maps a page to a short reference string. Positions outside 0–2 give null.
		 */
		public String getRef(final int position) {
			String ref = null;
			switch (position) {
			case MY_SHOPS:
				ref = "MyShops";
				break;
			case POPULAR_SHOPS:
				ref = "PopularShops";
				break;
			case FEATURED_SHOPS:
				ref = "FeaturedShops";
				break;
			}
			return ref;
		}

		@Override
		public String getPageTitle(int position) {
			// Positions outside 0–2 fall through the switch and return a null title.
			String title = null;
			switch (position) {
			case MY_SHOPS:
				title = getString(R.string.shops_tab_my_shops);
				break;
			case POPULAR_SHOPS:
				title = getString(R.string.shops_tab_popular_shops);
				break;
			case FEATURED_SHOPS:
				title = getString(R.string.shops_tab_featured_shops);
				break;
			}
			return title;
		}

		@Override
		public Fragment getItem(int position) {
			// A cached fragment is returned as is. Otherwise position 0 gets a MyShopsFragment and
			// positions 1 and 2 get ShopsFragment.newInstance(position). The result is cached so
			// later calls return the same instance.
			BaseFragment f = getCache(position);
			if (f == null) {
				if (position == MY_SHOPS) {
					f = new MyShopsFragment();
				} else {
					f = (ShopsFragment) ShopsFragment.newInstance(position);
				}
				setCache(position, f);
			}
			return f;
		}

		@Override
		public int getCount() {
			// This count must match the three position constants.
			return 3;
		}
	}

	@Override
	public BaseFragment getCurrentFragment() {
		return (BaseFragment) mAdapter.getItem(mCurrentTab);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewForMenu(R.layout.activity__shops);
		setMenuActiveView(R.id.menuShops);
		setTitle(R.string.action_bar_title_shops);

		mAdapter = new ShopsFragmentsAdapter(getSupportFragmentManager());
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);

		// A logged-out user starts on the popular page (1) instead of the my-shops page (0).
		int initialTab = MY_SHOPS;
		if (ApiFactory.getInstance().getLoggedInUser() == null) {
			initialTab = POPULAR_SHOPS;
		}

		configurePageIndicator(mPager, this, initialTab);
		// Called directly so that mCurrentTab and the menu match the initial page from the start.
		onPageSelected(initialTab);
		setSearchInitialTab(SearchActivity.SHOPS_TAB);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Saves this activity's class name under a fixed key. commit() writes synchronously.
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
		e.putString("com.calvorix.last.top.level.activity.class.string", getClass().getName());
		e.commit();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		;
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentTab = position;
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean changed = super.onPrepareOptionsMenu(menu);
		// mMenu can still be null before the menu is created, and then refresh is left untouched.
		if (mMenu != null) {
			MenuItem refresh = mMenu.findItem(R.id.menu_refresh);
			// For example, page 0 while logged out hides and disables refresh. Pages 1 and 2
			// always show and enable it.
			if (mCurrentTab == MY_SHOPS && !ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
				refresh.setVisible(false).setEnabled(false);
			} else {
				refresh.setVisible(true).setEnabled(true);
			}
		}
		return changed;
	}
}
