/*
 * Base activity for content feeds that opens a full-screen ViewPager overlay when a look image is
 * tapped. The overlay grows from the tapped view's bounds to fill its parent, and shrinks back
 * when it closes. setContentViewForMenu looks up the overlay, and its tag holds the starting Rect
 * so that closing can animate back to it. While the overlay is open, the refresh action shows a
 * close icon and the title becomes the content's title. Back and any options item go through
 * hideLookPagerOverlayIfVisible, so an open overlay closes first. It also remembers the inner page
 * each feed pager showed, keyed by adapter position.
 */
package com.calvorix;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.actionbarsherlock.view.MenuItem;
import com.calvorix.content.ContentFragment;
import com.calvorix.content.adapters.StoryAdapter;
import com.calvorix.dao.AllContentCache;
import com.calvorix.dao.FollowingContentCache;
import com.calvorix.dao.PublisherContentCache;
import com.calvorix.dao.UserSavedContentCache;
import com.calvorix.datamodel.Content;
import com.calvorix.handlers.ContentLookInnerViewHandler;
import com.calvorix.handlers.ContentWithHeaderViewHandler;

import java.util.HashMap;

public abstract class ContentFragmentActivity extends BaseActivityRefreshable implements ContentLookInnerViewHandler.ContentLookImageClickHandler, ContentWithHeaderViewHandler.ContentPagerPositionsStore {

    /**
     * Static, so stored positions outlive the activity and are shared by every subclass; keys are
     * feed adapter positions.
     */
    private static HashMap<Integer, Integer> sPagerPositionsStore = new HashMap<Integer, Integer>();

    private ViewPager mLookPagerOverlay;

    /**
     * Original title that should be displayed when overlay is hidden.
     */
    private CharSequence mOriginalTitle;

    @Override
    public void putPagePositionForPagerWithPosition(int pagerAdapterPosition, int currentPagerPosition) {
        sPagerPositionsStore.put(pagerAdapterPosition, currentPagerPosition);
    }

    @Override
    public int getPagePositionForPagerWithPosition(int pagerAdapterPosition) {
        // Positions never stored start at page 0.
        return !sPagerPositionsStore.containsKey(pagerAdapterPosition) ? 0 : sPagerPositionsStore.get(pagerAdapterPosition);
    }

    protected boolean isLookPagerOverlayVisible() {
        // Depends on mLookPagerOverlay, which setContentViewForMenu assigns.
        return mLookPagerOverlay.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true when an overlay was open and its closing has started, and false otherwise, so
     * callers can fall back to default handling. Closing animates from full size back to the saved
     * rect (top, height, right margin) and hides the view at the end.
     */
    protected boolean hideLookPagerOverlayIfVisible() {
        boolean retValue = true;
        if (isLookPagerOverlayVisible()) {
            mRefresh.setIcon(R.drawable.ic_action_refresh);
            // Falls back to a fixed string when no title was stored on opening.
            if (mOriginalTitle == null) {
                mOriginalTitle = getString(R.string.calvorix_caps);
            }

            setTitle(mOriginalTitle);

            // reset previous look view
            Rect rect = (Rect) (mLookPagerOverlay.getTag());
            PagerOverlayAnim anim = new PagerOverlayAnim(mLookPagerOverlay, 0, rect.top, mLookPagerOverlay.getHeight(), rect.height(), 0, rect.right, true);
            anim.setDuration(300);
            mLookPagerOverlay.startAnimation(anim);
        } else {
            retValue = false;
        }
        return retValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (hideLookPagerOverlayIfVisible()) ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first restores a hidden action bar. Only with the bar showing does it close the
        // overlay, and only with no overlay open does it leave the activity.
        if (getSupportActionBar().isShowing()) {
            if (!hideLookPagerOverlayIfVisible()) {
                super.onBackPressed();
            }
        } else {
            getSupportActionBar().show();
        }
    }

    private void showLookPagerOverlay(View lookView, final int contentFeedType, int position, final int lookStartingPosition) {
        CalvorixApp.analyticsEvent("Look image", "open", "full screen in " + ContentFragment.getRef(contentFeedType));
        final Content content;
        // Looks up the tapped content in the cache for its feed type; an unknown feed type returns
        // without opening anything.
        switch (contentFeedType) {
            case ContentFragment.CONTENT_ALL:
                content = AllContentCache.getInstance().getItems(this).get(position);
                break;
            case ContentFragment.CONTENT_FOLLOWING:
                content = FollowingContentCache.getInstance().getItems(this).get(position);
                break;
            case ContentFragment.CONTENT_USER_SAVED:
                content = UserSavedContentCache.getInstance().getItems(this).get(position);
                break;
            case ContentFragment.CONTENT_PUBLISHER:
                content = PublisherContentCache.getInstance().getItems(this).get(position);
                break;
            default:
                return;
        }

        mRefresh.setIcon(R.drawable.ic_action_navigation_close);
        mOriginalTitle = getTitle();
        setTitle(content.getTitle());

        // Hack to sync page up
        final ViewParent parent;
        // Story looks sit two parents below the feed's inner pager and trend looks three; other
        // content types get no pager to sync with.
        if (content.getContentType() == Content.TYPE_STORY) {
            parent = lookView.getParent().getParent();
        } else if (content.getContentType() == Content.TYPE_TREND) {
            parent = lookView.getParent().getParent().getParent();
        } else {
            parent = null;
        }

        // Paging the overlay also moves the inner pager in the feed, so the list shows the same
        // page once the overlay closes. Content without such a pager drops an earlier listener.
        if (null != parent && parent instanceof ViewPager) {
            final ViewPager pager = (ViewPager) parent;

            mLookPagerOverlay.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    pager.setCurrentItem(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            mLookPagerOverlay.setOnPageChangeListener(null);
        }

        // Calculate the start position relative to the root view
        int[] rootLocation = new int[2];
        ((View) (mLookPagerOverlay.getParent())).getLocationInWindow(rootLocation);
        int[] fromLocation = new int[2];
        lookView.getLocationOnScreen(fromLocation);

        int startRight = 0;
        // Non-look content starts with a right margin of four general spacings; looks start at
        // full width.
        if (content.getContentType() != Content.TYPE_LOOK) {
            startRight = (int) getResources().getDimension(R.dimen.general_spacing) * 4;
        }
        fromLocation[1] -= rootLocation[1];

        // The Rect holds the top, the right-margin inset as right, and a bottom of top plus the
        // view height, so rect.height() is the tapped view's height. It is stored as the tag for
        // the closing animation.
        Rect r = new Rect(0, fromLocation[1], startRight, fromLocation[1] + lookView.getHeight());

        ((ViewGroup.MarginLayoutParams) mLookPagerOverlay.getLayoutParams()).topMargin = r.top;
        mLookPagerOverlay.getLayoutParams().height = r.height();
        ((ViewGroup.MarginLayoutParams) mLookPagerOverlay.getLayoutParams()).rightMargin = startRight;
        mLookPagerOverlay.requestLayout();
        mLookPagerOverlay.setTag(r);
        mLookPagerOverlay.setAdapter(new StoryAdapter(this, content, position, contentFeedType, true));
        // Opens on the look that was tapped inside the content.
        mLookPagerOverlay.setCurrentItem(lookStartingPosition);
        mLookPagerOverlay.setVisibility(View.VISIBLE);
        // Grows from the tapped bounds to top 0, the parent's full height and no right margin over
        // 300 ms.
        PagerOverlayAnim anim = new PagerOverlayAnim(mLookPagerOverlay, r.top, 0, r.height(), ((View) mLookPagerOverlay.getParent()).getHeight(), r.right, 0, false);
        anim.setDuration(300);
        mLookPagerOverlay.startAnimation(anim);
    }

    @Override
    public void onLookImageClicked(View lookView, int contentFeedType, int position, int lookStartingPosition) {
        if (!isLookPagerOverlayVisible()) {
            showLookPagerOverlay(lookView, contentFeedType, position, lookStartingPosition);
            getSupportActionBar().show();
        } else {
            if (getSupportActionBar().isShowing()) {
                getSupportActionBar().hide();
                ((StoryAdapter) mLookPagerOverlay.getAdapter()).hideBottomBars();
            } else {
                getSupportActionBar().show();
                ((StoryAdapter) mLookPagerOverlay.getAdapter()).showBottomBars();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // action bar overlay
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void updateDrawerMenu() {
        super.updateDrawerMenu();
        ((ViewGroup.MarginLayoutParams) mDrawer.getMenuView().getLayoutParams()).topMargin = CalvorixApp.getActionBarHeight(this);
        mDrawer.invalidate();
    }

    @Override
    public void setContentViewForMenu(int layoutResID) {
        super.setContentViewForMenu(layoutResID);
        // Runs after the layout is inflated; every overlay method relies on this lookup.
        mLookPagerOverlay = (ViewPager) findViewById(R.id.lookPagerOverlay);
    }

    /**
     * Moves top margin, height and right margin linearly with the interpolated time; shouldHide
     * sets the view GONE once the time reaches 1.
     */
    public class PagerOverlayAnim extends Animation {

        ViewPager view;
        int startMarginTop;
        int startHeight;
        int targetMarginTop = 0;
        int targetHeight = 0;
        int startRightPadding = 0;
        int targetRightPadding = 0;
        boolean shouldHide = false;

        public PagerOverlayAnim(ViewPager pagerView, int startMarginTop, int targetMarginTop, int startHeight, int targetHeight,
                                int startRightPadding, int targetRightPadding, boolean shouldHide) {
            super();
            this.view = pagerView;
            this.startMarginTop = startMarginTop;
            this.targetMarginTop = targetMarginTop;
            this.startHeight = startHeight;
            this.targetHeight = targetHeight;
            this.startRightPadding = startRightPadding;
            this.targetRightPadding = targetRightPadding;
            this.shouldHide = shouldHide;
        }

        @Override
        protected void applyTransformation(final float interpolatedTime, Transformation t) {

            // Layout changes are posted to the view's queue instead of being applied inside the
            // animation pass. Each frame's values are interpolated; for example, a top going from
            // 320 to 0 is at 160 when the time is 0.5.
            view.post(new Runnable() {

                @Override
                public void run() {
                    int newMarginTop = startMarginTop + (int) ((targetMarginTop - startMarginTop) * interpolatedTime);
                    ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = newMarginTop;
                    int newHeight = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
                    view.getLayoutParams().height = newHeight;
                    int newRightPadding = startRightPadding + (int) ((targetRightPadding - startRightPadding) * interpolatedTime);
                    ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin = newRightPadding;
                    view.requestLayout();
                }
            });

            if ((interpolatedTime >= 1) && shouldHide) {
                view.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework that this animation changes the view's bounds.
            return true;
        }
    }
}
