/*
 * List adapter for ShopWrapper items, each drawn with the listitem__shops layout through a
 * ShopViewHandler. makeApiCall sends no request. onShopsReady passes a response's shops to
 * onMoreItemsReady. Cached items live in mMyList, which only loadLastObjectsFromMemory creates, so
 * that call must come before cleanObjectsFromMemory or addObjectsToMemory.
 */
package com.calvorix.shops;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.R;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ShopsApiResponse;
import com.calvorix.datamodel.Shop;
import com.calvorix.datamodel.ShopWrapper;
import com.calvorix.feed.adapters.NetworkedAdapter;
import com.calvorix.handlers.ShopViewHandler;

import java.util.ArrayList;
import java.util.List;

public class ShopsAdapter extends NetworkedAdapter<ShopWrapper> implements CalvorixApi.ShopsListener {

    private List<ShopWrapper> mMyList;

    public ShopsAdapter(BaseActivity activity, View fragmentView, int totalSizze) {
        // totalSizze is passed to the base adapter unchanged.
        super(activity, fragmentView, R.layout.listitem__shops, totalSizze);
    }

    @Override
    protected void makeApiCall(int initialPos) {
    }

    @Override
    protected Object createViewHandler(View v) {
        return new ShopViewHandler(v);
    }

    @Override
    protected void populateView(Object handler, int position) {
        ShopViewHandler theHandler = (ShopViewHandler) handler;
        // Unlike the shop tab adapters, a null item is not handled here. Every position must hold
        // a wrapper with a shop.
        Shop shop = getItem(position).getShop();
        theHandler.populate(shop);
    }

    @Override
    protected void cleanObjectsFromMemory() {
        mMyList.clear();
    }

    @Override
    protected void loadLastObjectsFromMemory(List<ShopWrapper> listToPopulate) {
        // Creates the cache on first use, then copies any cached shops into listToPopulate.
        if (mMyList == null) {
            mMyList = new ArrayList<ShopWrapper>();
        }
        listToPopulate.addAll(mMyList);
    }

    @Override
    protected void addObjectsToMemory(List<ShopWrapper> newItems) {
        mMyList.addAll(newItems);
    }

    @Override
    public void onShopsReady(ShopsApiResponse result) {
        // The view is not refreshed here.
        onMoreItemsReady(result.getShops());
    }

}
