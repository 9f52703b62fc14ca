/*
 * Pages through the looks of one content item using the full look row layout, with one
 * ContentLookViewHandler per instantiated page stored by position. On creation only pages within
 * one of mPosition are filled, and setPrimaryItem then fills the shown page and the next. Like
 * StoryAdapter, it can report a single page until releaseCount exposes all looks.
 */
package com.calvorix.content.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvorix.R;
import com.calvorix.datamodel.Content;
import com.calvorix.handlers.ContentLookViewHandler;
import com.calvorix.utility.FontUtils;

import java.util.ArrayList;

public class TrendAdapter extends PagerAdapter {

    /**
     * Created lazily on the first instantiateItem.
     */
    SparseArray<ContentLookViewHandler> lookViewHandlers;
    Activity activity;
    LayoutInflater inflater;
    Content content;
    ArrayList<Content.Look> looks;
    int contentPosition = 0;
    int contentFeedType;
    int mCount = 1;
    /**
     * Centre of the fill window in instantiateItem; it is never reassigned in this class.
     */
    int mPosition = 0;

    public TrendAdapter(Activity context, Content content, int position, int feedType, boolean isRealPager) {
        activity = context;
        inflater = context.getLayoutInflater();
        this.content = content;
        looks = content.getLooks();
        if (isRealPager)
            mCount = looks.size();
        contentPosition = position;
        contentFeedType = feedType;
    }

    /**
     * Raises a single-page count to the look count and notifies the pager, so 1 becomes 5 for five
     * looks. When the two already match, it does nothing.
     */
    public void releaseCount() {
        if (mCount != looks.size()) {
            mCount = looks.size();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }

    public Content.Look getItem(int position){
        return content.getLooks().get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    /** Create the page for the given position and add it to the container.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View vg = inflater.inflate(R.layout.listitem__content_look, null);
        FontUtils.setCustomFont(activity, vg);
        // INVISIBLE rather than GONE keeps the divider's space in the layout.
        vg.findViewById(R.id.bottomDivider).setVisibility(View.INVISIBLE);
        container.addView(vg);

        if(lookViewHandlers == null)
        {
            lookViewHandlers = new SparseArray<ContentLookViewHandler>();
        }
        lookViewHandlers.put(position, new ContentLookViewHandler(activity, vg, contentFeedType));
        // With mPosition at 0 the window is -1 to 1, so only pages 0 and 1 are filled on creation,
        // and only page 0 gets its item adapter.
        if (position >= mPosition-1 && position <= mPosition+1)
            setValues(content, position, position == mPosition);
        return vg;
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

    }

    /** Fills the shown page with its items and prepares the next page.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int lookPosition, Object object) {
        super.setPrimaryItem(container, lookPosition, object);
        setValues(content, lookPosition, true);
        setValues(content, lookPosition+1, false);
    }

    public void setValues(Content content, int lookPosition, boolean setLookItemAdapter)
    {
        if(lookViewHandlers != null && lookViewHandlers.get(lookPosition) != null)
        {
            // Unlike StoryAdapter, the handler receives the whole content item and looks up the
            // look by its index.
            lookViewHandlers.get(lookPosition).setValuesWithLook(content, contentPosition, lookPosition, setLookItemAdapter);
        }
    }

    /** Called when a page is being destroyed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; its handler stays in lookViewHandlers until that position is
        // instantiated again.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page.
        return POSITION_NONE;
    }
}
