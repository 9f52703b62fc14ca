/*
 * Pages through the looks of one content item in a pager, one inflated inner look page per look.
 * Each instantiated page gets a ContentLookInnerViewHandler stored by position, but only the
 * current and next pages are filled: positions 0 and 1 from instantiateItem, and others later from
 * setPrimaryItem. The pager can report a single page and grow to the full look list through
 * releaseCount. Live pages are kept in items so their bottom bars can be shown or hidden together,
 * animated on Honeycomb and later.
 */
package com.calvorix.content.adapters;

import android.app.Activity;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.calvorix.R;
import com.calvorix.datamodel.Content;
import com.calvorix.handlers.ContentLookInnerViewHandler;

import java.util.ArrayList;

public class StoryAdapter extends PagerAdapter {

    /**
     * Created lazily in instantiateItem. An entry is overwritten when its position is instantiated
     * again, and destroyItem does not remove it.
     */
    SparseArray<ContentLookInnerViewHandler> lookInnerViewHandlers;
    Activity activity;
    LayoutInflater inflater;
    Content content;
    ArrayList<Content.Look> looks;
    ArrayList<View> items;
    int contentPosition = 0;
    int contentFeedType;
    /**
     * Page count reported to the pager: one unless built as a real pager, otherwise the look
     * count. releaseCount can raise it.
     */
    int mCount = 1;

    /**
     * Read by instantiateItem so a newly created page matches the current shown or hidden state.
     */
    boolean showBottomBars = true;

    /**
     * The content's look list must be non-null, since its size is read here for a real pager and
     * always in releaseCount.
     */
    public StoryAdapter(Activity context, Content content, int position, int feedType, boolean isRealPager) {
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
     * Expands a single-page pager to all looks. With 4 looks the count goes from 1 to 4 and
     * notifyDataSetChanged runs; if the count already matches, nothing happens.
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

    /**
     * Reads the content's look list again rather than the looks field; an index past its end
     * throws.
     */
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
        View vg = inflater.inflate(R.layout.listitem__content_look_inner, null);
        container.addView(vg);
        if (items == null)
            items = new ArrayList<View>();
        // destroyItem removes the page again, so showBottomBars and hideBottomBars reach live pages only.
        items.add(vg);
        vg.findViewById(R.id.lookItemsBottomBar).setVisibility(showBottomBars ? View.VISIBLE : View.GONE);
        if(lookInnerViewHandlers == null)
        {
            lookInnerViewHandlers = new SparseArray<ContentLookInnerViewHandler>();
        }
        lookInnerViewHandlers.put(position, new ContentLookInnerViewHandler(activity, vg, contentFeedType));
        // Only the first two pages are filled on creation, and only page 0 sets its item adapter;
        // later pages wait for setPrimaryItem.
        if(position < 2)
            setValues(content, position, position == 0);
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
        // The next page is filled without its item adapter. If it has no handler, as past the last
        // page, setValues does nothing.
        setValues(content, lookPosition+1, false);
    }

    public void setValues(Content content, int lookPosition, boolean setLookItemAdapter)
    {
        if(lookInnerViewHandlers != null && lookInnerViewHandlers.get(lookPosition) != null)
        {
            // Passes the position given to the constructor along with the look and its index.
            lookInnerViewHandlers.get(lookPosition).setValues(contentPosition, getItem(lookPosition), lookPosition, setLookItemAdapter);
        }
    }

    /** Called when a page is being destroyed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        items.remove(object);
    }

    @Override
    public int getItemPosition(Object object) {

        // POSITION_NONE makes the pager treat every page as changed, so notifyDataSetChanged, as
        // called in releaseCount, recreates all pages.
        return POSITION_NONE;
    }

    public void showBottomBars() {
        // The flag is set first so pages created later match. Each live page's bar then slides
        // from its own height back to offset 0, or is made visible outright before Honeycomb.
        showBottomBars = true;
        for (View v : items) {
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
                v.findViewById(R.id.lookItemsBottomBar).setVisibility(View.VISIBLE);
            else
                ObjectAnimator.ofFloat(v.findViewById(R.id.lookItemsBottomBar), "translationY", v.findViewById(R.id.lookItemsBottomBar).getHeight(), 0).start();
        }

    }

    public void hideBottomBars() {
        // Reverse of showBottomBars: each live bar slides down by its own height, or is set GONE
        // before Honeycomb; pages created later start GONE.
        showBottomBars = false;
        for (View v : items) {
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
                v.findViewById(R.id.lookItemsBottomBar).setVisibility(View.GONE);
            else
                ObjectAnimator.ofFloat(v.findViewById(R.id.lookItemsBottomBar), "translationY", 0, v.findViewById(R.id.lookItemsBottomBar).getHeight()).start();
        }
    }
}
