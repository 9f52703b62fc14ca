package com.calvorix.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.calvorix.BaseActivity;
import com.calvorix.BaseFragment;
import com.calvorix.BaseFragmentPagerAdapter;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.intro.IntroActivity;
import com.calvorix.intro.IntroFragment;
import com.viewpagerindicator.PageIndicator;

/**
 * The intro pages shown as the about screen.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewForMenu(R.layout.activity__flow_intro);
        setMenuActiveView(R.id.menuAbout);
        setTitle(R.string.action_bar_title_about);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        ((PageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
    }

    /**
     * Called by IntroFragment after a configuration change: a new adapter rebuilds the pages.
     */
    public void updateFragments() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
    }

    public class MyPagerAdapter extends BaseFragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment f = getCache(position);
            if (f == null) {
                f = (BaseFragment) IntroFragment.newInstance(position, CalvorixApp.ACTIVITY_ABOUT);
                setCache(position, f);
            }
            return f;
        }

        @Override
        public int getCount() {
            return IntroActivity.NUMBER_PAGES;
        }
    }
}
