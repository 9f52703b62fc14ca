/*
 * Supplies the following feed: it requests pages through getFollowingContent with this adapter as
 * the listener and hands each response to onMoreItemsReady. Cached items come from
 * FollowingContentCache. The adapter starts blocked, so startApiCall makes no request until
 * unblockApiCall is invoked.
 */
package com.calvorix.content.adapters;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ContentApiResponse;
import com.calvorix.content.ContentFragment;
import com.calvorix.dao.FollowingContentCache;
import com.calvorix.datamodel.Content;

import java.util.List;

public class FollowingContentAdapter extends ContentAdapter implements CalvorixApi.ContentListener {


    public FollowingContentAdapter(BaseActivity activity, View fragmentView, int columns) {
        super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_content_all, columns, -1);
        // Set after the base constructor, so loads wait until unblockApiCall(true) clears the flag
        // and reloads.
        mBlockApiCall = true;
    }

    @Override
    protected void makeApiCall(int startingOn) {
        startTimer();
        ApiFactory.getInstance().getFollowingContent(startingOn, getLastItemId(), this);
    }

    @Override
    protected void loadLastObjectsFromMemory(List<Content> listToPopulate) {
        listToPopulate.addAll(FollowingContentCache.getInstance().getItems(getContext()));
    }

    @Override
    protected int getFeedType() {
        return ContentFragment.CONTENT_FOLLOWING;
    }

    @Override
    public void onContentReady(ContentApiResponse result) {
        onMoreItemsReady(result.getEntities());
    }

    protected final void cleanObjectsFromMemory() {}
    protected final void addObjectsToMemory(List newItems) {}
}
