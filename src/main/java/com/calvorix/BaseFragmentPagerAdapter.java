package com.calvorix;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

/**
 * Pager adapter that keeps the fragment it built for each position, so the screen can reach the
 * page it shows.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private SparseArray<BaseFragment> mCache = new SparseArray<BaseFragment>();

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public BaseFragment getCache(int position) {
        return mCache.get(position);
    }

    public void setCache(int position, BaseFragment f) {
        mCache.put(position, f);
    }
}
