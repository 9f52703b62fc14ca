/*
 * Supplies one publisher's content feed. Every page request carries the publisher id given to the
 * constructor, and each response goes to onMoreItemsReady. Nothing is loaded from a cache, and the
 * memory hooks are empty.
 */
package com.calvorix.content.adapters;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ContentApiResponse;
import com.calvorix.content.ContentFragment;
import com.calvorix.datamodel.Content;

import java.util.List;

public class PublisherContentAdapter extends ContentAdapter implements CalvorixApi.ContentListener {

    /**
     * Fixed at construction and sent with every page request in makeApiCall.
     */
    private long mPublisherId;

    public PublisherContentAdapter(BaseActivity activity, View fragmentView, int columns, long publisherId) {
        super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_content_all, columns, -1);
        mPublisherId = publisherId;
    }

    @Override
    protected void makeApiCall(int startingOn) {
        startTimer();
        ApiFactory.getInstance().getPublisherContent(startingOn, getLastItemId(), this, mPublisherId);
    }

    /**
     * This feed has no cache, so the list is left unchanged.
     */
    @Override
    protected void loadLastObjectsFromMemory(List<Content> listToPopulate) {
    }

    @Override
    protected int getFeedType() {
        return ContentFragment.CONTENT_PUBLISHER;
    }

    @Override
    public void onContentReady(ContentApiResponse result) {
        onMoreItemsReady(result.getEntities());
    }

    protected final void cleanObjectsFromMemory() {}
    protected final void addObjectsToMemory(List newItems) {}
    

}
