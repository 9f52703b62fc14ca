/*
 * Shows a six-page intro pager with a page indicator and a hidden menu. Each page is a
 * FlowIntroFragment that the nested pager adapter creates on demand and caches by position.
 * onCreate also marks first launch as done and logs the start of the intro flow. updateFragments
 * puts a fresh adapter on the pager; FlowIntroFragment calls it when the configuration changes.
 */
package com.calvorix.flows;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.calvorix.BaseActivity;
import com.calvorix.BaseFragment;
import com.calvorix.BaseFragmentPagerAdapter;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.viewpagerindicator.PageIndicator;

public class FlowIntroActivity extends BaseActivity {
    /**
     * Each page also receives this value as its host id, and FlowIntroFragment matches it to find
     * this activity. It must therefore differ from CalvorixApp.ACTIVITY_ABOUT, or an about page
     * would be cast to this class.
     */
    public static final int NUMBER_PAGES = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewForMenu(R.layout.activity__flow_intro);

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        PageIndicator indicator = (PageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        // Runs on every onCreate, including recreation, so the first-launch flag is cleared as
        // soon as the intro is shown once.
        CalvorixApp.setFirstLaunch(false);

        CalvorixApp.analyticsUiEvent("intro_flow", "start");
    }

    @Override
    protected boolean forceMenuHidden() {
        return true;
    }

    /**
     * Overrides function used to be called by onPrepare options menu, whenever the display overflow function might be
     * invoked
     */
    @Override
    protected void showOverflowMenu() {
        // do nothing, menu has been disabled
    }

    /**
     * Update fragments by resetting the current pager adapter (used for orientation change)
     */
    protected void updateFragments() {
        // A new adapter replaces the current one so the pager asks for its pages again.
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
    }

    public class MyPagerAdapter extends BaseFragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A page already created for this position is reused; otherwise one is built with the
            // page count as its host id and stored for later calls.
            BaseFragment f = getCache(position);
            if (f == null) {
                f = (BaseFragment) FlowIntroFragment.newInstance(position, NUMBER_PAGES);
                setCache(position, f);
            }
            return f;
        }

        @Override
        public int getCount() {
            return NUMBER_PAGES;
        }
    }
}
