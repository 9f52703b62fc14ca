/*
 * Shows one shop in three tabs (popular, latest and my loves) under a navigation header. The shop
 * is found by the domain in the intent: first from ShopsDao, otherwise fetched through the API,
 * with onShopDetailsReady or onError handling the reply. Once the shop is known, setShop sets the
 * title, rebuilds the navigation header and pushes the shop into the tab adapter and into each tab
 * fragment. ShopTabAdapter creates and caches the fragments, giving them the shop and domain as
 * arguments. Page changes update mCurrentTab, send an analytics screen name and refresh the menu,
 * which hides refresh on the my-loves tab when logged out.
 */
package com.calvorix.shops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calvorix.BaseActivitySearchableRefreshable;
import com.calvorix.BaseFragment;
import com.calvorix.BaseFragmentPagerAdapter;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.api.responses.ShopDetailsResponse;
import com.calvorix.dao.ShopsDao;
import com.calvorix.datamodel.Shop;
import com.calvorix.search.SearchActivity;
import com.viewpagerindicator.TabPageIndicator;

public class ShopActivity extends BaseActivitySearchableRefreshable implements ViewPager.OnPageChangeListener, CalvorixApi.ShopListener {

    /** EXTRA WHEN PASSING A COMPLETE SHOP OBJECT */
    public static final String EXTRA_SHOP = "extra.shop.serializable";

    /** EXTRA WHEN PASSING A SHOP DOMAIN */
    public static final String EXTRA_SHOP_DOMAIN = "extra.shop.domain.string";

    /**
     * Action that the shop fragments listen for to reload their adapters.
     */
    public static final String ACTION_RELOAD_SHOP = "com.calvorix.action.reload";

    /**
     * Tab positions; ShopTabAdapter.getItem, getPageTitle, getRef and the menu check all switch on
     * these, and getCount returns 3 to match them.
     */
    public static final int POPULAR_TAB = 0;
    public static final int LATEST_TAB = 1;
    public static final int MYLOVES_TAB = 2;

    /**
     * Current tab, set by onPageSelected and updateFragment; it selects the fragment that
     * getCurrentFragment returns and is passed to the navigation header.
     */
    public int mCurrentTab;
    public ShopTabAdapter mPagerAdapter;
    public String mShopDomain;
    public View mNavigation;
    public ShopNavigationHandler mNavigationHandler;

    private Shop mShop;
    private ViewPager mViewPager;
    /**
     * The nested adapter refreshes this activity's own indicator when the shop changes.
     */
    private TabPageIndicator mPagerIndicator;

    @Override
    public BaseFragment getCurrentFragment() {
        // getItem returns the cached fragment or creates one, so this works even for a tab the
        // pager has not shown yet.
        return (BaseFragment)this.mPagerAdapter.getItem( this.mCurrentTab );
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentViewForMenu(R.layout.activity__profile_shop);
        setMenuActiveView(R.id.menuProfile);

        // Determine the shop we should display based on the Intent
        this.mShopDomain = getIntent().getStringExtra(EXTRA_SHOP_DOMAIN);

        this.mNavigation = findViewById( R.id.shopNavigationWrapper );

        // Maak de view pager adapter
        this.mViewPager =  (ViewPager)findViewById(R.id.viewPager);

        mPagerIndicator = (TabPageIndicator) findViewById(R.id.pageIndicator);
        // mShop is still null here, so fragments created before the shop is known get a null shop
        // argument and receive the shop later through setShop.
        this.mPagerAdapter = new ShopTabAdapter(getSupportFragmentManager(), this, this.mShop, this.mShopDomain );
        this.mViewPager.setAdapter( this.mPagerAdapter );
        // The listener is given to the indicator, which forwards the pager's page changes to it.
        mPagerIndicator.setOnPageChangeListener(this);
        mPagerIndicator.setViewPager(this.mViewPager);

        setSearchInitialTab(SearchActivity.SHOPS_TAB);

        // The pager is forced to the popular tab only on a fresh start, not after a restore.
        if( savedInstance == null ){
            updateFragment(POPULAR_TAB); // POPULAR
        }

        readShopAndLoadFragments(getIntent(), true);
        // Runs the page-selected steps once for the starting tab, so analytics and the menu are
        // set without any swipe.
        onPageSelected(POPULAR_TAB);
    }

    public void updateFragment(Integer tab) {
        mCurrentTab = tab;
        this.mViewPager.setCurrentItem( mCurrentTab );
        // The header is rebuilt for the new tab only when the shop is already known.
        if (mShop != null)
            setShop(this.mShop);
    }

    private void setShop(Shop shop) {
        setTitle(shop.getDisplayName());

        //set the values in the header
        ShopNavigationHandler h = new ShopNavigationHandler(this, this.mNavigation);
        h.setValues(shop,mCurrentTab);
        this.mNavigationHandler = h;

        this.mPagerAdapter.setShop(shop);

        // Goes through getItem, so tabs not yet created are built now and also receive the shop.
        for(int x = 0; x < this.mPagerAdapter.getCount();x++)
        {
            BaseFragment fragment = (BaseFragment)this.mPagerAdapter.getItem(x);
            fragment.setShop(shop);
        }
    }

    @Override
    protected boolean shouldNavigateUp(){
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent() calls in onResume and updateHeaderFragment read the new
        // domain.
        setIntent(intent);

        // Get latest details from the intent
        readShopAndLoadFragments(intent, true);
    }

    public void readShopAndLoadFragments(Intent intent, Boolean updateMainFragments){
        String shopDomain = intent.getStringExtra(EXTRA_SHOP_DOMAIN);

        // The local store is tried first; on a miss the API is asked, and setShop then waits for
        // onShopDetailsReady.
        this.mShop = ShopsDao.getByDomain(shopDomain);

        if (this.mShop == null) {
            ApiFactory.getInstance().getShopDetails(shopDomain, this);
        } else {
            setShop(this.mShop);
        }
    }

    public void updateHeaderFragment(){
        readShopAndLoadFragments( getIntent(), false );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A shop that is still missing, for example after a failed request, is looked up again on
        // each resume.
        if (this.mShop == null) {
            readShopAndLoadFragments(getIntent(), true);
        } else {
            setTitle(this.mShop.getDisplayName());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged( newConfig );
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
    // Adapter and view pager callbacks

    private class ShopTabAdapter extends BaseFragmentPagerAdapter {

        private Shop mShop;
        public String mShopDomain;

        public ShopTabAdapter(FragmentManager fm, Activity activity, Shop shop, String shopDomain ) {
            super(fm);
            this.mShop = shop;
            this.mShopDomain = shopDomain;
        }

        public void setShop(Shop shop){
            this.mShop = shop;
            mPagerIndicator.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are cached by position, so each tab is created once and later calls return
            // the same instance with its original arguments.
            BaseFragment f = getCache( position );
            if( f == null ){
                if( position == POPULAR_TAB) {
                    f = new ShopPopularFragment();
                }
                else if( position == LATEST_TAB ){
                    f = new ShopLatestFragment();
                }
                else if( position == MYLOVES_TAB ){
                    f = new ShopMylovesFragment();
                }

                // Pass the shop and its domain
                Bundle extras = new Bundle();
                // The arguments hold the shop known at creation time; later updates reach the
                // fragment through setShop.
                extras.putSerializable(EXTRA_SHOP, this.mShop);
                extras.putString(EXTRA_SHOP_DOMAIN, this.mShopDomain );
                f.setArguments(extras);

                setCache(position, f);
            }

            return f;
        }

        @Override
        public String getPageTitle(int position) {
            String title = null;
            switch (position) {
                case POPULAR_TAB:
                    title = CalvorixApp.getStringByRes(R.string.shop_tab_popular);
                    break;
                case LATEST_TAB:
                    title = CalvorixApp.getStringByRes(R.string.shop_tab_latest);
                    break;
                case MYLOVES_TAB:
                    title = CalvorixApp.getStringByRes(R.string.shop_tab_myloves);
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    public void onError(ApiErrorResponse result) {
        // A shop that is not found cannot be shown, so a non-cancelable dialog closes the activity
        // on OK; any other error only shows a toast.
        if (result.isNotFound()) {
            new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.error_shop_not_found_title)
                .setMessage(R.string.error_shop_not_found_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ShopActivity.this.finish();
					}
				})
				.show();
        } else {
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //
    // onPageChangeListener callbacks
    //

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentTab = position;
        // Example: selecting tab 1 tracks "ShopActivity/Latest", while an unknown position adds an
        // empty suffix after the slash.
        CalvorixApp.analyticsTrackScreen(getClass().getSimpleName() + "/" + getRef(position));
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean changed = super.onPrepareOptionsMenu(menu);

        if( mMenu != null ){
            MenuItem refresh = mMenu.findItem( R.id.menu_refresh );

            // Refresh is hidden and disabled only on the my-loves tab for a logged-out user; every
            // other case shows and enables it.
            if( mCurrentTab == MYLOVES_TAB && !ApiFactory.getInstance().doubleCheckForUserLoggedIn() ){
                refresh.setVisible( false ).setEnabled( false );
            } else {
                refresh.setVisible( true ).setEnabled( true );
            }

        }
        return changed;
    }

    private String getRef( int position ){
        String s = "";
        switch( position ){
            case POPULAR_TAB:
                s = "Popular";
                break;
            case LATEST_TAB:
                s = "Latest";
                break;
            case MYLOVES_TAB:
                s = "Myloves";
                break;

        }
        return s;
    }

    @Override
    public void onShopDetailsReady(ShopDetailsResponse result) {
        // Stored first so that onResume stops fetching the shop again.
        this.mShop = result.getShopDetails();
        setShop(this.mShop);
        setTitle(mShop.getDisplayName());
    }
}
