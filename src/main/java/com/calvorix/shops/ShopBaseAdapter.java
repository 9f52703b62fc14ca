package com.calvorix.shops;

import android.view.View;
import android.view.ViewGroup;

import com.calvorix.BaseActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.CalvorixApi;
import com.calvorix.datamodel.EntityFields;
import com.calvorix.datamodel.Shop;
import com.calvorix.feed.adapters.FeedAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

/**
 * Base class for the Shops View
 * @param <T> feed entity type
 */
public abstract class ShopBaseAdapter <T extends EntityFields> extends FeedAdapter<T> implements StickyGridHeadersBaseAdapter {

	private Shop mShop;
    private Integer mShopTab;
    private View mShopHeader;
    private View mShopNavigation;

    public ShopBaseAdapter(BaseActivity activity, View fragmentView, CalvorixApi.LoveLocation location, int columns, Shop shop, Integer shopTab) {
		super(activity, fragmentView, location, columns, -1);
		mShop = shop;
        mShopTab = shopTab;
	}

	// Sticky headers
	@Override
	public int getCountForHeader(int header) {
		// Header 0 is the shop header and holds no items; header 1 holds every item.
		return header==0 ? 0:getCount();
	}

	//there are two headers, the shop header without items and the navigation holding all items
	@Override
	public int getNumHeaders() {
		return 2;
	}

    /**
     * Sets the shop and updates the header and navigation if they exist
     * @param shop
     */
	public void setShop(Shop shop) {
    	// Header and navigation are updated only if their views were inflated; otherwise
    	// getHeaderView applies the shop when it creates them.
    	this.mShop = shop;

    	// Update header if any
    	if( mShopHeader != null ){
    		updateHeader();
    	}

        if (mShopNavigation != null) {
            updateNavigation();
        }
	}

    public void updateHeader() {
    	ShopHeaderHandler h = new ShopHeaderHandler( mActivity, mShopHeader );
		h.setValues( mShop );
    }

    private void updateNavigation() {
        ShopNavigationHandler h = new ShopNavigationHandler(mActivity,mShopNavigation);
        h.setValues(mShop,mShopTab);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// A fresh view is inflated on every call and convertView is ignored, so the stored header
		// view is always the latest one.
		if( position == 0 ){
			v = inflate(R.layout.fragment__shop_header);
			mShopHeader = v;
			if( mShop != null ){
				updateHeader();
			}
		} else if( position == 1 ){
            v = inflate(R.layout.fragment__shop_navigation);
            mShopNavigation=v;
            if(mShop != null){
                updateNavigation();
            }
        }
		// v is null for any position other than 0 or 1.
		CalvorixApp.setCustomFont(v);
		return v;
	}
}
