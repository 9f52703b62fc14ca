/*
 * Binds a story item: the shared header and share bar, plus a description and a horizontal pager
 * of looks. setValues fills the inherited fields first, then shows or hides the description and
 * installs a fresh StoryAdapter on the pager. When the hosting activity implements
 * ContentPagerPositionsStore, the selected page is written to it under the item's feed position
 * and read back on each bind, so a recycled view returns to the page last shown for that item.
 * releaseAdapterCount works on the adapter that setValues installed and then restores the stored
 * page again.
 */
package com.calvorix.handlers;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvorix.R;
import com.calvorix.content.adapters.StoryAdapter;
import com.calvorix.datamodel.Content;

public class ContentStoryViewHandler extends ContentWithShareBarViewHandler {

    public ContentStoryViewHandler(Activity activity, View view, int contentFeedType) {
        super(activity, view, contentFeedType);
    }

    @Override
    public void setValues(final Content content, final int contentPosition) {
        // Binds the header and share bar and stores mContent, which the description lines below
        // read.
        super.setValues(content, contentPosition);

        if(!TextUtils.isEmpty(mContent.getDescriptionFormatted())) {
            ((ContentStoryViewHolder) mHolder).tvContentDescription.setText(mContent.getDescriptionFormatted());
            ((ContentStoryViewHolder) mHolder).tvContentDescription.setVisibility(View.VISIBLE);
        }
        else {
            ((ContentStoryViewHolder) mHolder).tvContentDescription.setVisibility(View.GONE);
        }

        // Page 0 unless the activity stores positions. The stored page also decides the adapter's
        // last argument, which is true for feed position 0 or a stored page above 0: item 3 with
        // stored page 0 gives false, and with stored page 2 gives true.
        int curPagerPosition = 0;
        if (mActivity instanceof ContentPagerPositionsStore) {
            curPagerPosition = ((ContentPagerPositionsStore) mActivity).getPagePositionForPagerWithPosition(contentPosition);
        }

        ((ContentStoryViewHolder) mHolder).lookPager.setAdapter(new StoryAdapter(mActivity, mContent, contentPosition, mContentFeedType, contentPosition == 0 || curPagerPosition > 0));
        // Each bind attaches a new listener that captures this call's contentPosition, so a
        // recycled view writes only under the item it now shows.
        if (mActivity instanceof ContentPagerPositionsStore) {
            ((ContentStoryViewHolder) mHolder).lookPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                /**
                 * When a page is selected, remember its position (for later reuse)
                 * in the activity's position store
                 *
                 * @param pagePosition
                 */
                @Override
                public void onPageSelected(int pagePosition) {
                    ((ContentPagerPositionsStore) mActivity).putPagePositionForPagerWithPosition(contentPosition, pagePosition);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            ((ContentStoryViewHolder) mHolder).lookPager.setCurrentItem(curPagerPosition);
        }
    }

    /**
     * Expects setValues to have installed a StoryAdapter. Calls its releaseCount, then moves the
     * pager back to the page stored for contentPosition. Does nothing while the holder is null.
     */
    public void releaseAdapterCount(final int contentPosition) {
        if (mHolder != null) {
            ((StoryAdapter) ((ContentStoryViewHolder) mHolder).lookPager.getAdapter()).releaseCount();
            if (mActivity instanceof ContentPagerPositionsStore) {
                ((ContentStoryViewHolder) mHolder).lookPager.setCurrentItem(((ContentPagerPositionsStore) mActivity).getPagePositionForPagerWithPosition(contentPosition));
            }
        }
    }

    @Override
    protected ContentStoryViewHolder createHolder() {
        return new ContentStoryViewHolder();
    }

    @Override
    protected ContentViewHolder findViewsForHolder(ContentViewHolder holder, View view) {
        holder = super.findViewsForHolder(holder, view);

        ((ContentStoryViewHolder) holder).tvContentDescription = (TextView) view.findViewById(R.id.tvContentDescription);
        ((ContentStoryViewHolder) holder).lookPager = (ViewPager) view.findViewById(R.id.storyPager);

        // The dimension is read only while spacing is still zero. A right padding of four spacings
        // with clipping turned off leaves room for the next page to show beside the current one.
        // With a 16 px spacing the padding is 64 px and the gap between pages is 16 px.
        if(((ContentStoryViewHolder) holder).spacing == 0)
            ((ContentStoryViewHolder) holder).spacing = (int) mActivity.getResources().getDimension(R.dimen.general_spacing);
        ((ContentStoryViewHolder) holder).lookPager.setPadding(0, 0, ((ContentStoryViewHolder) holder).spacing * 4, 0);
        ((ContentStoryViewHolder) holder).lookPager.setClipToPadding(false);
        ((ContentStoryViewHolder) holder).lookPager.setPageMargin(((ContentStoryViewHolder) holder).spacing);

        return holder;
    }

    /**
     * Adds the pager, description and cached spacing to the share bar holder; one instance lives
     * in the item view's tag.
     */
    static class ContentStoryViewHolder extends ContentWithShareBarViewHolder {
        ViewPager lookPager;
        TextView tvContentDescription;
        int spacing = 0;
    }
}
