/*
 * Runs the intro flow: a full-screen pager of NUMBER_PAGES IntroFragment pages with a page
 * indicator, with the action bar, menu drawer and overflow menu kept away. Creating it clears the
 * first-launch flag and logs the start of the flow. onClick sends the user to manual log-in,
 * manual sign-up or plain browsing, chosen by the clicked view's id. updateFragments swaps in a
 * new pager adapter; IntroFragment calls it on a configuration change when its host code is
 * ACTIVITY_INTRO.
 */
package com.calvorix.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.BaseFragment;
import com.calvorix.BaseFragmentPagerAdapter;
import com.calvorix.CalvorixActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.LogInManuallyActivity;
import com.calvorix.R;
import com.calvorix.SignUpManuallyActivity;
import com.viewpagerindicator.PageIndicator;

import net.simonvt.menudrawer.MenuDrawer;

public class IntroActivity extends BaseActivity {

    public static final int NUMBER_PAGES = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);

        setContentViewForMenu(R.layout.activity__intro);

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The pager and indicator are wired only when the layout has a pager. The indicator is
        // then assumed to exist too, since it is used without a null check.
        if (pager != null && adapter != null) {
            pager.setAdapter(adapter);
            PageIndicator indicator = (PageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(pager);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        // The first-launch flag is cleared as soon as the intro opens, before the user picks any
        // action.
        CalvorixApp.setFirstNewLaunch(false);
        CalvorixApp.analyticsUiEvent("intro_flow", "start");
    }

    @Override
    public void setContentViewForMenu(int layoutResId) {
        super.setContentViewForMenu(layoutResId);
        // TOUCH_MODE_NONE stops the drawer from being dragged open on this screen. forceMenuHidden
        // and the empty showOverflowMenu keep the other menus hidden as well.
        mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
    }

    @Override
    protected boolean forceMenuHidden() {
        return true;
    }

    @Override
    protected void showOverflowMenu() {
    }

    /**
     * A new adapter replaces the old one, so the pager builds its pages again. It assumes the
     * layout has a pager, unlike onCreate.
     */
    protected void updateFragments() {
        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
    }

    public void onClick(View v) {
        // Log-in and sign-up slide in over an intro that stays still, and both get
        // ACTIVITY_CALVORIX as the screen to launch. Browse opens the main activity with the
        // default transition.
        if (v.getId() == R.id.startLogin) {
            CalvorixApp.analyticsUiEvent("intro_flow", "manual_login");
            Intent intent = new Intent(this, LogInManuallyActivity.class);
            intent.putExtra(LogInManuallyActivity.EXTRA_ACTIVITY_TO_LAUNCH, CalvorixApp.ACTIVITY_CALVORIX);
            startActivity(intent);
            overridePendingTransition(R.animator.slide_in, R.animator.stay);
        } else if (v.getId() == R.id.startSignup) {
            CalvorixApp.analyticsUiEvent("intro_flow", "manual_signup");
            Intent intent = new Intent(this, SignUpManuallyActivity.class);
            intent.putExtra(SignUpManuallyActivity.EXTRA_ACTIVITY_TO_LAUNCH, CalvorixApp.ACTIVITY_CALVORIX);
            startActivity(intent);
            overridePendingTransition(R.animator.slide_in, R.animator.stay);
        } else if (v.getId() == R.id.startBrowse) {
            CalvorixApp.analyticsUiEvent("intro_flow", "browse");
            Intent intent = new Intent(this, CalvorixActivity.class);
            startActivity(intent);
        }
    }

    /**
     * An inner class, so it is tied to this activity instance. It builds one IntroFragment per
     * page index from 0 to NUMBER_PAGES - 1.
     */
    public class MyPagerAdapter extends BaseFragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * getCache and setCache keep one fragment per position, so repeated getItem calls for the
         * same page return the same fragment instead of creating a new one.
         */
        public Fragment getItem(int position) {
            BaseFragment f = getCache(position);
            if (f == null) {
                // ACTIVITY_INTRO tells IntroFragment its host is IntroActivity; it uses this to choose whom to
                // call on a configuration change.
                f = (BaseFragment) IntroFragment.newInstance(position, CalvorixApp.ACTIVITY_INTRO);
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
