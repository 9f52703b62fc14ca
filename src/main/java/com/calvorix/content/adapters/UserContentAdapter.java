/*
 * Supplies a user's saved content feed: each page request carries mUserId, and each response goes
 * to onMoreItemsReady. When built with a user id of 0, setUser later takes the id from the user
 * and requests the first page directly. Nothing is loaded from a cache.
 */
package com.calvorix.content.adapters;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ContentApiResponse;
import com.calvorix.content.ContentFragment;
import com.calvorix.datamodel.Content;
import com.calvorix.datamodel.User;

import java.util.List;

public class UserContentAdapter extends ContentAdapter implements CalvorixApi.ContentListener {

    private long mUserId;
    /**
     * Stored by setUser, which also reads it to fill in a zero mUserId.
     */
    private User mUser;

    public UserContentAdapter(BaseActivity activity, View fragmentView, int columns, long userId) {
        super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_content_all, columns, -1);
        mUserId = userId;
    }

    /**
     * Only a zero id triggers the load; if the id is already set, the user is just stored and its
     * id is ignored. makeApiCall is called directly, so the mBlockApiCall check in startApiCall is
     * not applied.
     */
    public void setUser(User user) {
        mUser = user;
        if(mUserId == 0)
        {
            mUserId = mUser.mId;
            makeApiCall(0);
        }
    }

    @Override
    protected void makeApiCall(int startingOn) {
        startTimer();
        ApiFactory.getInstance().getUserSavedContent(startingOn, getLastItemId(), this, mUserId);
    }

    @Override
    protected void loadLastObjectsFromMemory(List<Content> listToPopulate) {
    }

    @Override
    protected int getFeedType() {
        return ContentFragment.CONTENT_USER_SAVED;
    }

    @Override
    public void onContentReady(ContentApiResponse result) {
        onMoreItemsReady(result.getEntities());
    }

    protected final void cleanObjectsFromMemory() {}
    protected final void addObjectsToMemory(List newItems) {}
}
