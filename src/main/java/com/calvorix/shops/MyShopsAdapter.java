/*
 * Feeds a grid with the shops the logged-in user follows, fetched page by page from the API.
 * makeApiCall starts a timer and requests shops after the last loaded id. onShopsReady reports the
 * timing, hands the page to onMoreItemsReady and hides the empty-state view once any shop arrives.
 * Received pages are also kept in mMyList, which loadLastObjectsFromMemory creates on first use
 * and copies back into the shown list. When the list is empty, the logged-in layout is swapped for
 * a prompt whose button moves the activity's pager and tab indicator to the popular shops tab.
 */
package com.calvorix.shops;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ShopsApiResponse;
import com.calvorix.datamodel.Shop;
import com.calvorix.datamodel.ShopWrapper;
import com.calvorix.feed.adapters.NetworkedAdapter;
import com.calvorix.handlers.ShopViewHandler;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyShopsAdapter extends NetworkedAdapter<ShopWrapper> implements CalvorixApi.ShopsListener {
	/**
	 * Cache of pages already received, created lazily in loadLastObjectsFromMemory;
	 * addObjectsToMemory and cleanObjectsFromMemory rely on it already existing.
	 */
	private List<ShopWrapper> mMyList;

	public MyShopsAdapter( BaseActivity activity, View fragmentView ) {
		super( activity, fragmentView, R.layout.listitem__shops, -1 );
	}

	@Override
	protected void makeApiCall(int initialPos ) {
		startTimer();
		// The start position and the last item id let the API continue after what is already
		// shown.
		ApiFactory.getInstance().getMyShops( initialPos, getLastItemId(), this );
	}

	@Override
	protected Object createViewHandler( View v ){
		return new ShopViewHandler( v );
	}

	@Override
	protected void populateView( Object handler, int position ) {
		ShopViewHandler theHandler = (ShopViewHandler)handler;
		Shop shop = getItem( position ).getShop();
		theHandler.populate( shop );
	}

	@Override
	protected void cleanObjectsFromMemory() {
		mMyList.clear();
	}

	@Override
	protected void loadLastObjectsFromMemory( List<ShopWrapper> listToPopulate ) {
		if( mMyList == null ){
			mMyList = new ArrayList<ShopWrapper>();
		}

		listToPopulate.addAll(mMyList);
	}

	@Override
	protected void addObjectsToMemory( List<ShopWrapper> newItems ) {
		mMyList.addAll(newItems);
	}

    @Override
    public void onListIsEmpty(){
	    // Any failure here, such as a view missing from this activity's layout, is swallowed and
	    // the list stays as it is.
	    try {
	    	mActivity.findViewById(R.id.iFollowLoggedInLayout).setVisibility(View.GONE);
			View v = mActivity.findViewById(R.id.noFollow);
	        v.setVisibility(View.VISIBLE);
	        v.findViewById(R.id.buttonWhoToFollow).setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                TabPageIndicator indicator = (TabPageIndicator) mActivity.findViewById(R.id.indicator);
	                ViewPager pager = (ViewPager) mActivity.findViewById(R.id.pager);
	                // The pager and the indicator are both set to the same tab so they agree, and
	                // the custom font is applied to the indicator again afterward.
	                pager.setCurrentItem( ShopsActivity.POPULAR_SHOPS );
	                indicator.setCurrentItem( ShopsActivity.POPULAR_SHOPS );
	                CalvorixApp.setCustomFont( indicator );
	            }
	        });
	    }
	    catch (Exception e) { }
    }

	//
	// Shops listener
	//

	@Override
	public void onShopsReady(ShopsApiResponse result) {
		sendTimerValue("shops","myshops");
		List<ShopWrapper> shops = result.getShops();

		onMoreItemsReady(shops);
        try {
    	    // The empty prompt is hidden only when this page has at least one shop, and an empty
    	    // page leaves it untouched.
    	    if (shops.size() >= 1) {
    	    	mActivity.findViewById(R.id.noFollow).setVisibility(View.GONE);
    	    }
        }
        catch (Exception e) { }
	}
}
