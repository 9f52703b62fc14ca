/*
 * Shared base for the content feed adapters: it keeps the feed location and column count, and
 * picks a row layout and view handler from each item's content type. getItemViewType maps a
 * content type to a zero-based index, and inflate and createViewHandler add one back to choose the
 * layout and the handler. populateView fills the handler and records it by position in mHandlers,
 * so releaseHandlerAdapterCounts can later reach story and trend rows. Subclasses supply the API
 * call and the feed type, and mBlockApiCall lets a subclass hold back network loads until
 * unblockApiCall runs.
 */
package com.calvorix.content.adapters;

import android.util.SparseArray;
import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.R;
import com.calvorix.api.CalvorixApi;
import com.calvorix.dao.UsersDao;
import com.calvorix.datamodel.Content;
import com.calvorix.datamodel.User;
import com.calvorix.feed.adapters.NetworkedAdapter;
import com.calvorix.handlers.ContentGiveAwayViewHandler;
import com.calvorix.handlers.ContentListViewHandler;
import com.calvorix.handlers.ContentLookViewHandler;
import com.calvorix.handlers.ContentStoryViewHandler;
import com.calvorix.handlers.ContentTrendViewHandler;
import com.calvorix.handlers.ContentWithHeaderViewHandler;

public abstract class ContentAdapter extends NetworkedAdapter<Content> {

    public CalvorixApi.LoveLocation mLocation;
    public int mColumns;
    /**
     * While this is true, startApiCall does nothing; only unblockApiCall clears it.
     */
    protected boolean mBlockApiCall = false;
    /**
     * Handlers keyed by list position and filled in populateView; binding the same position again
     * replaces the entry.
     */
    SparseArray<Object> mHandlers = new SparseArray<Object>();

    public ContentAdapter(BaseActivity activity, View fragmentView, CalvorixApi.LoveLocation location, int columns, int totalSize) {
        super(activity, fragmentView, R.layout.listitem__content_unkown, totalSize);
        mColumns = columns;
        mLocation = location;

    }

    /**
     * Acts only when blocked: it clears the flag and reloads if refresh is true. When the adapter
     * is not blocked, refresh is ignored.
     */
    public void unblockApiCall(boolean refresh) {
        if (mBlockApiCall) {
            mBlockApiCall = false;
            if (refresh)
                reload();
        }
    }

    @Override
    public void startApiCall(int startingOn) {
        if (!mBlockApiCall)
            super.startApiCall(startingOn);
    }

    public void onItemClicked(int pos) {

    }


    protected User getUser(long id) {
        return UsersDao.get(id);
    }

    @Override
    public int getViewTypeCount() {

        // getItemViewType returns content type minus one, so this count covers content types 1 to
        // TYPE_MAX_INDEX.
        return Content.TYPE_MAX_INDEX;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item is treated as a look. Subtracting one turns type 1 into view type 0, so a
        // content type of 3 gives view type 2.
        int type = getItem(position) == null ? Content.TYPE_LOOK : getItem(position).getContentType();
        return type-1;
    }

    @Override
    protected View inflate(int resource, int pos) {
        int type = getItemViewType(pos);
        // Adds one back to get the content type. A type that matches no case keeps the resource
        // passed in.
        switch (type + 1) {
            case Content.TYPE_GIVE_AWAY:
                resource = R.layout.listitem__content_giveaway;
                break;
            case Content.TYPE_LIST:
                resource = R.layout.listitem__content_list;
                break;
            case Content.TYPE_LOOK:
                resource = R.layout.listitem__content_look;
                break;
            case Content.TYPE_TREND:
                resource = R.layout.listitem__content_trend;
                break;
            case Content.TYPE_STORY:
                resource = R.layout.listitem__content_story;
                break;

        }
        return super.inflate(resource);

    }

    @Override
    protected Object createViewHandler(View item) {
        // The overload without a position yields no handler; the overload below creates them.
        return null;
    }

    @Override
    protected Object createViewHandler(View item, int pos) {
        // Uses the same type mapping as inflate, so the handler matches the layout chosen for this
        // position. A type with no case returns null, which populateView skips.
        int type = getItemViewType(pos);
        ContentWithHeaderViewHandler handler = null;
        switch (type + 1) {
            case Content.TYPE_GIVE_AWAY:
                handler = (new ContentGiveAwayViewHandler(mActivity, item, getFeedType()));
                break;
            case Content.TYPE_LIST:
                handler = (new ContentListViewHandler(mActivity, item, getFeedType()));
                break;
            case Content.TYPE_LOOK:
                handler = (new ContentLookViewHandler(mActivity, item, getFeedType()));
                break;
            case Content.TYPE_TREND:
                handler = (new ContentTrendViewHandler(mActivity, item, getFeedType()));
                break;
            case Content.TYPE_STORY:
                handler = (new ContentStoryViewHandler(mActivity, item, getFeedType()));
                break;

        }
        return handler;
    }

    @Override
    protected void populateView(Object handler, int pos) {
        if (handler != null) {
            Content content = getItem(pos);
            ((ContentWithHeaderViewHandler) handler).setValues(content, pos);
            // Records the handler so releaseHandlerAdapterCounts can find it by position later.
            mHandlers.put(pos,handler);
        }
    }

    /**
     * Walks startPos to endPos inclusive, so 3 to 5 checks three positions. Each recorded story or
     * trend handler releases its count for that position, and other handlers and empty slots are
     * skipped.
     */
    public void releaseHandlerAdapterCounts(int startPos, int endPos) {
        for (int i=startPos;i<=endPos;i++) {
            Object handler = mHandlers.get(i);
            if (handler != null) {
                if (handler instanceof ContentStoryViewHandler)
                    ((ContentStoryViewHandler) handler).releaseAdapterCount(i);
                else if (handler instanceof ContentTrendViewHandler)
                    ((ContentTrendViewHandler) handler).releaseAdapterCount(i);
            }
        }
    }

    /**
     * Feed constant from ContentFragment that each subclass returns and that every view handler
     * created here receives.
     */
    protected abstract int getFeedType();


}
