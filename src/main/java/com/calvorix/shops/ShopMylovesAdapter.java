/*
 * Backs the shop screen's my-loves tab with a paged list of the loves that the logged-in user made
 * on one shop domain, kept in mMyList. mMyList is created only in loadLastObjectsFromMemory, so
 * that call must come before clearing, adding or getItemList. makeApiCall starts a timer and asks
 * the API for a page. onLovesReady reports the timer, passes the loves to onMoreItemsReady and
 * redraws the view.
 */
package com.calvorix.shops;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.LovesApiResponse;
import com.calvorix.dao.FeedDao;
import com.calvorix.datamodel.Love;
import com.calvorix.datamodel.Shop;
import com.calvorix.feed.FeedFragment;
import com.calvorix.handlers.ItemViemHandler;

import java.util.ArrayList;
import java.util.List;

public class ShopMylovesAdapter extends ShopBaseAdapter<Love> implements CalvorixApi.LovesListener {

    private List<Love> mMyList;
    private String mShopDomain;

    public ShopMylovesAdapter(BaseActivity activity, View fragmentView, int columns, String shopDomain, Shop shop,
                             Integer shopTab) {
        super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_shop_latest, columns, shop, shopTab);
        mShopDomain = shopDomain;
    }

    @Override
    protected void loadLastObjectsFromMemory(List<Love> listToPopulate) {
        // Lazy creation. After that, each call copies the cached loves into listToPopulate.
        if (mMyList == null) {
            mMyList = new ArrayList<Love>();
        }
        listToPopulate.addAll(mMyList);
    }

    @Override
    protected void cleanObjectsFromMemory() {
        mMyList.clear();
    }

    @Override
    protected void addObjectsToMemory(List<Love> newItems) {
        mMyList.addAll(newItems);
    }

    @Override
    protected void makeApiCall(int initialPos) {
        startTimer();
        // The id is read straight from getLoggedInUser(), so a user must be logged in when a page
        // is requested. The reply comes back to onLovesReady.
        ApiFactory.getInstance().getSiteLoves(mShopDomain, ApiFactory.getInstance().getLoggedInUser().getId(), 
                initialPos,
                getLastItemId(), this);
    }

    @Override
    protected void populateView(Object handler, int position) {
        Love love = getItem(position);
        ItemViemHandler h = (ItemViemHandler) handler;
        // If no love is at this position, the handler hides its views rather than showing stale
        // data.
        if (love == null) {
            h.hideAll();
        } else {
            h.setValues(love, position);
        }
    }
    
    public List<Love> getItemList() {
        return mMyList;
    }

    @Override
    protected int getFeedType() {
        return FeedFragment.OTHER;
    }

    @Override
    public void onItemClicked(int position) {
        // The full cached list is saved as the other feed before the base class handles the click.
        FeedDao.replaceOtherFeed(getContext(), getItemList());
        super.onItemClicked(position);
    }
    
    @Override
    public void onLovesReady(LovesApiResponse result) {
        // Reports the time since startTimer under "shop" and "myloves".
        sendTimerValue("shop","myloves");
        onMoreItemsReady(result.getLoves());
        notifyDataSetChanged();
    }


}
