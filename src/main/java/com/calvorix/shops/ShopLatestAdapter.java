/*
 * Backs the shop screen's latest-items tab with a paged list of entities for one shop domain,
 * which it requests from the API and keeps in the in-memory list mMyList. Only
 * loadLastObjectsFromMemory creates mMyList, so it must run before cleanObjectsFromMemory,
 * addObjectsToMemory or getItemList are used. makeApiCall starts a timer and fires the request
 * with this adapter as listener. onEntitiesReady reports the timer, passes the entities to
 * onMoreItemsReady and redraws.
 */
package com.calvorix.shops;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.EntitiesApiResponse;
import com.calvorix.dao.FeedDao;
import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.Shop;
import com.calvorix.feed.FeedFragment;
import com.calvorix.handlers.ItemViemHandler;

import java.util.ArrayList;
import java.util.List;

public class ShopLatestAdapter extends ShopBaseAdapter<Entity> implements CalvorixApi.EntitiesListener {

    private List<Entity> mMyList;
    private String mShopDomain;

    public ShopLatestAdapter(BaseActivity activity, View fragmentView, int columns, String shopDomain, Shop shop,
                             Integer shopTab) {
        super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_shop_latest, columns, shop, shopTab);
        mShopDomain = shopDomain;
    }

    @Override
    protected void loadLastObjectsFromMemory(List<Entity> listToPopulate) {
        // The list is created on first use and kept afterwards. On a later call the items already
        // cached are copied back into the caller's list.
        if (mMyList == null) {
            mMyList = new ArrayList<Entity>();
        }
        listToPopulate.addAll(mMyList);
    }

    @Override
    protected void cleanObjectsFromMemory() {
        mMyList.clear();
    }

    @Override
    protected void addObjectsToMemory(List<Entity> newItems) {
        mMyList.addAll(newItems);
    }

    @Override
    protected void makeApiCall(int initialPos) {
        startTimer();
        // Passing this adapter as the listener routes the reply to onEntitiesReady. The start
        // position and getLastItemId() go to the API unchanged.
        ApiFactory.getInstance().getLatestSiteEntities(mShopDomain, initialPos, getLastItemId(), this);
    }

    @Override
    protected void populateView(Object handler, int position) {
        Entity e = getItem(position);
        ItemViemHandler h = (ItemViemHandler) handler;
        if (e == null) {
            h.hideAll();
        } else {
            h.setValues(e, position);
        }
    }

    @Override
    public void onEntitiesReady(EntitiesApiResponse result) {
        // Reports the time since the startTimer call in makeApiCall, under "shop" and "latest".
        sendTimerValue("shop","latest");
        onMoreItemsReady(result.getEntities());
        notifyDataSetChanged();
    }
    
    public List<Entity> getItemList() {
        return mMyList;
    }

    @Override
    protected int getFeedType() {
        return FeedFragment.OTHER;
    }

    @Override
    public void onItemClicked(int position) {
        // The whole cached list, not just the tapped item, is stored as the other feed before the
        // base click handling runs.
        FeedDao.replaceOtherFeed(getContext(), getItemList());
        super.onItemClicked(position);
    }
}
