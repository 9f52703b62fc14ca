package com.calvorix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.calvorix.api.ApiFactory;
import com.calvorix.feed.FeedFragment;
import com.calvorix.search.SearchActivity;

/**
 * Top-level screen with one tab per FeedFragment feed type (popular items, loves I follow, latest
 * loves, fresh finds, the aggregated feed); the tab positions are the feed types.
 */
public class CommunityActivity extends BaseActivitySearchableRefreshable implements ViewPager.OnPageChangeListener {

    public static final String EXTRA_INITIAL_TAB = "extra.selected.tab.int";

    private MyPagerAdapter mAdapter;
    private ViewPager mPager;
    private int mCurrentTab;

    @Override
    public BaseFragment getCurrentFragment() {
        return (BaseFragment) mAdapter.getItem(mCurrentTab);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewForMenu(R.layout.activity__search);

        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        int startTab = getIntent().getIntExtra(EXTRA_INITIAL_TAB, FeedFragment.POPULAR);
        configurePageIndicator(mPager, this, startTab);
        // the pager does not report its first page
        onPageSelected(startTab);
        setSearchInitialTab(SearchActivity.ITEMS_TAB);

        if (CalvorixApp.showLongpress()) {
            openDialogFragment("Longpress", new LongpressDialog());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPager.setCurrentItem(intent.getIntExtra(EXTRA_INITIAL_TAB, mCurrentTab));
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putString(LAST_TOP_LEVEL_ACTIVITY, getClass().getName());
        e.commit();
    }

    public class MyPagerAdapter extends BaseFragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment f = getCache(position);
            if (f == null) {
                f = FeedFragment.newInstance(position);
                setCache(position, f);
            }
            return f;
        }

        @Override
        public int getCount() {
            return FeedFragment.AGGREGATED + 1;
        }

        @Override
        public String getPageTitle(int position) {
            return FeedFragment.getTitle(CommunityActivity.this, position);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentTab = position;
        if (position <= FeedFragment.LOVES_I_FOLLOW) {
            setMenuActiveView(position == FeedFragment.POPULAR ? R.id.menuPopular : R.id.menuFeed);
        }
        int[] titles = {R.string.action_bar_title_popular, R.string.action_bar_title_loves_i_follow, R.string.action_bar_title_latest_loves};
        setTitle(position < titles.length ? getString(titles[position]) : FeedFragment.getTitle(this, position));
        CalvorixApp.analyticsTrackScreen(getClass().getSimpleName() + "/" + FeedFragment.getRef(position));
        // the aggregated feed is no FeedFragment; it refreshes while logged in
        BaseFragment f = getCurrentFragment();
        setCurrentlyRefreshable(f instanceof FeedFragment ? ((FeedFragment) f).isCurrentlyRefreshable()
                : ApiFactory.getInstance().doubleCheckForUserLoggedIn());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }
}
