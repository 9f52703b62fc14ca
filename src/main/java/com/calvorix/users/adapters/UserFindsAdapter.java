/*
 * Shows a user's finds as Entity cells on the profile grid. makeApiCall asks for the finds of the
 * constructor's user id from a start position after the last loaded item id, and onEntitiesReady
 * hands the returned entities to onMoreItemsReady, then redraws. mMyList keeps the loaded items:
 * it is created and copied in loadLastObjectsFromMemory, emptied by cleanObjectsFromMemory and
 * extended by addObjectsToMemory. A click stores the loaded list as the other feed before the base
 * click handling runs.
 */
package com.calvorix.users.adapters;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.EntitiesApiResponse;
import com.calvorix.dao.FeedDao;
import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.User;
import com.calvorix.feed.FeedFragment;
import com.calvorix.handlers.ItemViemHandler;

import java.util.ArrayList;
import java.util.List;

public class UserFindsAdapter extends ProfileAdapter<Entity> implements CalvorixApi.EntitiesListener {

    private long mUserId;
    private List<Entity> mMyList;

    public UserFindsAdapter(BaseActivity activity, View fragmentView, int columns, long userId, User user,
            Integer profileTab) {
        super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_profile_finds, columns, userId, user, profileTab);
        mUserId = userId;
    }

    @Override
    protected void loadLastObjectsFromMemory(List<Entity> listToPopulate) {
        // The list is created lazily here, and cleanObjectsFromMemory and addObjectsToMemory rely
        // on it existing, so this method must run before either.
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
        ApiFactory.getInstance().getFindsOfUser(mUserId, initialPos, getLastItemId(), this);
    }

    @Override
    protected void populateView(Object handler, int position) {
        Entity item = getItem(position);
        ItemViemHandler theHandler = (ItemViemHandler) handler;
        // A position with no item gets its cell hidden instead of filled.
        if (item == null) {
            theHandler.hideAll();
        } else {
            theHandler.setValues(item, position);
        }
    }

    @Override
    public void onEntitiesReady(EntitiesApiResponse result) {
        onMoreItemsReady(result.getEntities());
        // Called after appending so the grid redraws with the new page.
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
        // The whole loaded list, not just the clicked item, becomes the other feed, matching the
        // OTHER type returned by getFeedType.
        FeedDao.replaceOtherFeed(getContext(), getItemList());
        super.onItemClicked(position);
    }

}
