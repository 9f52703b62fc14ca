/*
 * Binds a trend item: a description and a horizontal pager of looks fed by a TrendAdapter. Unlike
 * the story handler, setValues sets mContent and mContentPosition itself instead of calling the
 * base binding, so the publisher, date, type and title views are never filled. For the same reason
 * findViewsForHolder looks up only the description and the pager. Page positions follow the same
 * scheme as stories: when the activity implements ContentPagerPositionsStore, each selected page
 * is stored under the item's feed position and restored on the next bind or after
 * releaseAdapterCount.
 */
package com.calvorix.handlers;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.calvorix.R;
import com.calvorix.content.adapters.TrendAdapter;
import com.calvorix.datamodel.Content;

public class ContentTrendViewHandler extends ContentWithHeaderViewHandler {

    public ContentTrendViewHandler(Activity activity, View view, int contentFeedType) {
        super(activity, view, contentFeedType);
    }

    @Override
    public void setValues(final Content content, final int contentPosition) {
        // instead of calling the super, which populates the header fields, we set our own values.
        mContent = content;
        // Set here because the base setValues is skipped, so the inherited state matches what a
        // normal bind would leave.
        mContentPosition = contentPosition;

        if(!TextUtils.isEmpty(mContent.getDescriptionFormatted())) {
            ((ContentTrendViewHolder) mHolder).tvContentDescription.setText(mContent.getDescriptionFormatted());
            ((ContentTrendViewHolder) mHolder).tvContentDescription.setVisibility(View.VISIBLE);
        }
        else {
            ((ContentTrendViewHolder) mHolder).tvContentDescription.setVisibility(View.GONE);
        }

        // Page 0 unless the activity stores positions. The adapter's final argument is true for
        // feed position 0 or a stored page above 0: item 5 with stored page 0 gives false, and
        // with stored page 1 gives true.
        int curPagerPosition = 0;
        if (mActivity instanceof ContentPagerPositionsStore) {
            curPagerPosition = ((ContentPagerPositionsStore) mActivity).getPagePositionForPagerWithPosition(contentPosition);
        }

        ((ContentTrendViewHolder) mHolder).trendPager.setAdapter(new TrendAdapter(mActivity, mContent, contentPosition, mContentFeedType, contentPosition == 0 || curPagerPosition > 0));
        // Each bind attaches a new listener that captures this call's contentPosition, so a
        // recycled view never writes under the item it showed before.
        if (mActivity instanceof ContentPagerPositionsStore) {
            ((ContentTrendViewHolder) mHolder).trendPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

            ((ContentTrendViewHolder) mHolder).trendPager.setCurrentItem(curPagerPosition);
        }
    }

    /**
     * Needs the TrendAdapter that setValues installed. Releases its count, then restores the page
     * stored for contentPosition. Skipped while the holder is null.
     */
    public void releaseAdapterCount(final int contentPosition) {
        if (mHolder != null) {
            ((TrendAdapter) ((ContentTrendViewHolder) mHolder).trendPager.getAdapter()).releaseCount();
            if (mActivity instanceof ContentPagerPositionsStore) {
                ((ContentTrendViewHolder) mHolder).trendPager.setCurrentItem(((ContentPagerPositionsStore) mActivity).getPagePositionForPagerWithPosition(contentPosition));
            }
        }
    }

    @Override
    protected ContentTrendViewHolder createHolder() {
        return new ContentTrendViewHolder();
    }

    /**
     * Only the description and trend pager are looked up; the holder's header fields stay null,
     * matching setValues, which never touches them.
     */
    @Override
    protected ContentViewHolder findViewsForHolder(ContentViewHolder holder, View view) {
        ((ContentTrendViewHolder) holder).tvContentDescription = (TextView) view.findViewById(R.id.tvContentDescription);
        ((ContentTrendViewHolder) holder).trendPager = (ViewPager) view.findViewById(R.id.trendPager);

        // Same layout as the story pager. The spacing is read once while still zero, the right
        // padding is four spacings, and clipping is off so the next page peeks in. A 12 px spacing
        // gives 48 px of padding and a 12 px gap between pages.
        if(((ContentTrendViewHolder) holder).spacing == 0)
            ((ContentTrendViewHolder) holder).spacing = (int) mActivity.getResources().getDimension(R.dimen.general_spacing);
        ((ContentTrendViewHolder) holder).trendPager.setPadding(0, 0, ((ContentTrendViewHolder) holder).spacing * 4, 0);
        ((ContentTrendViewHolder) holder).trendPager.setClipToPadding(false);
        ((ContentTrendViewHolder) holder).trendPager.setPageMargin(((ContentTrendViewHolder) holder).spacing);

        return holder;
    }

    /**
     * Extends the plain header holder, not the share bar one, so no follow, save or share buttons
     * are bound for trend items.
     */
    static class ContentTrendViewHolder extends ContentViewHolder {
        ViewPager trendPager;
        TextView tvContentDescription;
        int spacing = 0;
        SparseArray<TrendAdapter> adapters = new SparseArray<TrendAdapter>();
    }
}
