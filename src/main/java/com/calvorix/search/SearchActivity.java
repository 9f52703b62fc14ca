/*
 * Hosts a three-tab search screen (items, people, shops) whose query comes from the launching
 * intent, a system search intent or the action-bar text field. Every query goes through search(),
 * which writes the text into the action-bar field, stores it in mSearchString and replaces the
 * pager adapter so each tab's fragment is rebuilt with the new query. search() and
 * onPageSelected() share mConsecutiveSearch and mCurrentTab: the first search after onCreate opens
 * the requested tab, and later ones keep whichever tab is showing. Each tab selection is reported
 * to analytics under the class name plus a tab suffix.
 */
package com.calvorix.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.calvorix.BaseActivityRefreshable;
import com.calvorix.BaseFragment;
import com.calvorix.CalvorixApp;
import com.calvorix.R;

public class SearchActivity extends BaseActivityRefreshable implements TextView.OnEditorActionListener, ViewPager.OnPageChangeListener {

	/**
	 * Key for the query text; SearchFragment also uses it as its argument key.
	 */
	public static final String	EXTRA_SEARCH_STRING	= "com.calvorix.extra.search.string";

	/**
	 * Key for the tab to open first, also used as SearchFragment's argument key; its values are
	 * the three constants below, which double as pager positions.
	 */
	public static final String	EXTRA_INITIAL_TAB	= "extra.initial.tab.int";
	public static final int		ITEMS_TAB			= 0;
	public static final int		PEOPLE_TAB			= 1;
	public static final int		SHOPS_TAB			= 2;

	private String				mSearchString;
	private ViewPager			mPager;
	private int					mCurrentTab;
	private SearchPagerAdapter	mPagerAdapter;

	/**
	 * Counts search() calls since onCreate reset it to 0; a value above 1 means the current tab is
	 * kept.
	 */
	private int					mConsecutiveSearch;

	@Override
	public BaseFragment getCurrentFragment() {
		// The current adapter returns its cached fragment for the tab, or creates and caches one
		// for the current query.
		return (BaseFragment) mPagerAdapter.getItem(mCurrentTab);
	}

	@Override
	public void onCreate(final Bundle savedInstance) {
		super.onCreate(savedInstance);

		setContentViewForMenu(R.layout.activity__search);

		mPager = (ViewPager) findViewById(R.id.pager);

		final Intent intent = getIntent();
		// A missing extra falls back to 0, the items tab.
		final int initialTab = intent.getIntExtra(EXTRA_INITIAL_TAB, 0);

		String toSearch = intent.getStringExtra(EXTRA_SEARCH_STRING);

		// A system search intent's query replaces any EXTRA_SEARCH_STRING value.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			toSearch = intent.getStringExtra(SearchManager.QUERY);
		}

		mPager.setCurrentItem(initialTab);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar__search);

		((EditText) actionBar.getCustomView().findViewById(R.id.actionBarSearchText)).setOnEditorActionListener(this);

		// Reset so the search below counts as the first one and honours initialTab.
		mConsecutiveSearch = 0;
		search(toSearch, initialTab);
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		boolean ret = false;
		// Fires on the keyboard's search action or on an Enter key event; the null check covers
		// calls that carry no key event.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			// The tab passed here is overridden inside search(), because the counter is already 1
			// from onCreate; e.g. with the user on the shops tab, the count becomes 2 and tab 2 is
			// kept.
			search(v.getText().toString(), getIntent().getIntExtra(EXTRA_INITIAL_TAB, 0));
			// Returning true consumes the action.
			ret = true;
		}
		return ret;
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Same precedence as onCreate: the system query wins over EXTRA_SEARCH_STRING.
		final String searchString = Intent.ACTION_SEARCH.equals(intent.getAction()) ? intent.getStringExtra(SearchManager.QUERY) : intent.getStringExtra(EXTRA_SEARCH_STRING);
		final int initialTab = intent.getIntExtra(EXTRA_INITIAL_TAB, 0);

		search(searchString, initialTab);
	}

	protected void search(final String searchString, int initialTab) {
		mConsecutiveSearch++;
		final EditText search = (EditText) getSupportActionBar().getCustomView().findViewById(R.id.actionBarSearchText);
		search.setText(searchString);
		// Must be set before the adapter is built, because getItem reads it when creating each
		// tab's fragment.
		mSearchString = searchString;

		// A fresh adapter starts with an empty fragment cache, so every tab gets a new fragment
		// carrying the new query instead of one bound to the previous text.
		mPagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mPagerAdapter);

		/*
		 * Consecutive searches stay on the current tab instead of switching back to the first one
		 */
		if (mConsecutiveSearch > 1) {
			// E.g. a second search while the people tab is shown: the count is 2, so initialTab
			// becomes 1.
			initialTab = mCurrentTab;
		}

		configurePageIndicator(mPager, this, initialTab);

		// Called directly to record the starting tab in mCurrentTab and report it to analytics.
		onPageSelected(initialTab);
	}

	@Override
	public void onPageScrollStateChanged(final int state) {
		// nothing to do;
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
		// nothing to do;
	}

	@Override
	public void onPageSelected(final int position) {
		mCurrentTab = position;

		// E.g. position 1 is tracked as "SearchActivity/people".
		CalvorixApp.analyticsTrackScreen(getClass().getSimpleName() + "/" + getRef(position));
	}

	private String getRef(final int position) {
		String s;
		switch (position) {
			case ITEMS_TAB:
				s = "items";
				break;

			case PEOPLE_TAB:
				s = "people";
				break;

			case SHOPS_TAB:
				s = "shops";
				break;

			// Positions outside the three tabs give an empty suffix, so the tracked name ends in
			// "/".
			default:
				s = "";
				break;
		}
		return s;
	}

	/**
	 * Builds each tab's SearchFragment lazily and keeps it in mFragmentMap by position, so
	 * repeated getItem calls for a tab return the same instance while this adapter is in use.
	 */
	public class SearchPagerAdapter extends FragmentStatePagerAdapter {
		private SparseArray<BaseFragment>	mFragmentMap	= new SparseArray<BaseFragment>();

		public SearchPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			BaseFragment f = mFragmentMap.get(position);
			if (null != f) {
				return f;
			}

			switch (position) {
				case ITEMS_TAB:
					f = (BaseFragment) SearchFragment.newInstance(ITEMS_TAB, mSearchString);
					break;

				case PEOPLE_TAB:
					f = (BaseFragment) SearchFragment.newInstance(PEOPLE_TAB, mSearchString);
					break;

				// Any position other than items or people yields a shops fragment.
				default:
					f = (BaseFragment) SearchFragment.newInstance(SHOPS_TAB, mSearchString);
					break;
			}

			mFragmentMap.put(position, f);

			return f;
		}

		@Override
		public int getCount() {
			// 3 pages inside
			return 3;
		}

		@Override
		public String getPageTitle(final int position) {
			String s;
			switch (position) {
				case ITEMS_TAB:
					s = getString(R.string.items_caps);
					break;

				case PEOPLE_TAB:
					s = getString(R.string.people_caps);
					break;

				case SHOPS_TAB:
					s = getString(R.string.shops_caps);
					break;

				default:
					s = "";
					break;
			}
			return s;
		}
	}
}
