/*
 * Backs the shop screen's popular tab with a paged list of entities for one shop domain, held in
 * mMyList. The list is created lazily in loadLastObjectsFromMemory and must exist before clearing,
 * adding or getItemList are used. makeApiCall starts a timer and requests popular entities, with
 * this adapter as listener. onEntitiesReady reports the timing, hands the page to onMoreItemsReady
 * and redraws.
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

public class ShopPopularAdapter extends ShopBaseAdapter<Entity> implements CalvorixApi.EntitiesListener {

    private List<Entity> mMyList;
    private String mShopDomain;

    public ShopPopularAdapter(BaseActivity activity, View fragmentView, int columns, String shopDomain, Shop shop,
                             Integer shopTab) {
        super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_shop_popular, columns, shop, shopTab);
        mShopDomain = shopDomain;
    }

    @Override
    protected void loadLastObjectsFromMemory(List<Entity> listToPopulate) {
        // Creates the cache on first use. Later calls copy the cached items into the caller's
        // list.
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
        // The reply arrives in onEntitiesReady. The start position and the last item id are passed
        // through as given.
        ApiFactory.getInstance().getPopularSiteEntities(mShopDomain, initialPos, getLastItemId(), this);
    }

    @Override
    protected void populateView(Object handler, int position) {
        Entity e = getItem(position);
        ItemViemHandler h = (ItemViemHandler) handler;
        // A missing entity at this position makes the handler hide its views.
        if (e == null) {
            h.hideAll();
        } else {
            h.setValues(e, position);
        }
    }

    @Override
    public void onEntitiesReady(EntitiesApiResponse result) {
        // Reports the time since startTimer under "shop" and "popular".
        sendTimerValue("shop","popular");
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
        // The full cached list becomes the other feed before the base click handling runs.
        FeedDao.replaceOtherFeed(getContext(), getItemList());
        super.onItemClicked(position);
    }


}
