/*
 * Supplies the general content feed. Page requests go through the shared API factory with this
 * adapter as the listener, and each response is handed to onMoreItemsReady. Cached items from
 * AllContentCache can be copied into a list the base class supplies, while the memory clean and
 * add hooks do nothing.
 */
package com.calvorix.content.adapters;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ContentApiResponse;
import com.calvorix.content.ContentFragment;
import com.calvorix.dao.AllContentCache;
import com.calvorix.datamodel.Content;

import java.util.List;

public class AllContentAdapter extends ContentAdapter implements CalvorixApi.ContentListener {


    public AllContentAdapter(BaseActivity activity, View fragmentView, int columns) {
        super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_content_all, columns, -1);
    }

    @Override
    protected void makeApiCall(int startingOn) {
        startTimer();
        // Sends both the start offset and the id of the last loaded item, and the reply comes back
        // through onContentReady.
        ApiFactory.getInstance().getAllContent(startingOn, getLastItemId(), this);
    }

    @Override
    protected void loadLastObjectsFromMemory(List<Content> listToPopulate) {
        listToPopulate.addAll(AllContentCache.getInstance().getItems(getContext()));
    }

    @Override
    protected int getFeedType() {
        return ContentFragment.CONTENT_ALL;
    }

    @Override
    public void onContentReady(ContentApiResponse result) {
        onMoreItemsReady(result.getEntities());
    }

    protected final void cleanObjectsFromMemory() {}
    protected final void addObjectsToMemory(List newItems) {}
    

}
