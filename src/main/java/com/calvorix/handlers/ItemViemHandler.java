package com.calvorix.handlers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.datamodel.AggregatedActivity;
import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.Love;
import com.calvorix.feed.FeedFragment;
import com.calvorix.feed.adapters.AggregatedActivityAdapter;
import com.calvorix.feed.adapters.FeedAdapter;
import com.calvorix.item.ItemDetailActivity;
import com.calvorix.utility.ImageViewSquare;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds one grid cell showing an item image to click, long-click and love behaviour, for either an
 * aggregated list or a feed adapter; exactly one of mAdapter and mFeedAdapter is set, depending on
 * the constructor used.
 */
public class ItemViemHandler extends BaseViewHandler implements View.OnClickListener, CalvorixApi.LoveListener,
        View.OnLongClickListener, GestureDetector.OnDoubleTapListener {
    /**
     * Cached on the root view's tag so recycled rows skip findViewById; overlay is never assigned
     * here.
     */
    static class ViewHolder {
        ImageViewSquare image;
        View overlay;
    }


    private ArrayAdapter<?> mAdapter;
    private View mRootView;
    private Entity mEntity;
    private int mPosition;
    private Activity mActivity;
    private Love mLove;
    private boolean mLoving;
    private ViewHolder mHolder;
    private int mFeedType;
    private FeedAdapter<?> mFeedAdapter;
    public CalvorixApi.LoveLocation mLocation;
    private List<AggregatedActivity.ActivityObject> mObjects;
    private int mColumns;

    /**
     * Sent with love requests as the influencer; it keeps its previous value when an Entity has no
     * creator.
     */
    private long mInfluencerId;

    /**
     * item view handler when the underlying adapter is of type ArrayAdapter - aggregated
     *
     * @param v       the View to use.
     * @param adapter the adapter to notify  if an update takes place.
     */
    public ItemViemHandler(Activity activity, View v, AggregatedActivityAdapter adapter, List<AggregatedActivity.ActivityObject> objects,
                           int columns) {
        mActivity = activity;
        mRootView = v;
        mHolder = getViewHolder(mRootView);
        mAdapter = adapter;


        // Plain clicks open the item detail page through onClick, which needs mObjects, so only
        // this constructor registers this class as the click listener.
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);

        mLocation = CalvorixApi.LoveLocation.api_android_aggregated;
        // Fixed feed type for the aggregated case; the feed constructor takes the type from its
        // caller instead.
        mFeedType = FeedFragment.AGGREGATED;
        mObjects = objects;

        mColumns = columns;
    }


    /**
     * item view handler when the underlying adapter is of type FeedAdapter - feeds - other fragments
     *
     * @param activity
     * @param v          the View to use.
     * @param adapter    the adapter to notify  if an update takes place. Of type {@link FeedAdapter}.
     * @param feedType  Type of the feed.
     * @param columns
     */
    public ItemViemHandler(Activity activity, View v, FeedAdapter<?> adapter, int feedType, int columns) {
        mActivity = activity;
        mRootView = v;
        mHolder = getViewHolder(mRootView);
        mFeedAdapter = adapter;

        // Loves from a feed cell report the feed's own location.
        mLocation = adapter.mLocation;
        mFeedType = feedType;
        mColumns = columns;

        // Feed cells leave the click to the adapter and pass only the current position, because
        // mObjects is not set on this path and onClick would fail on it.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFeedAdapter.onItemClicked(mPosition);

            }
        });
        v.setOnLongClickListener(this);
    }


    /**
     * @param object
     * @param position
     */
    public void setValues(AggregatedActivity.ActivityObject object, int position) {
        // The two-value overload runs first and the influencer is set afterwards, so the image
        // load does not depend on mInfluencerId.
        setValues(object.mLove, object.mEntity, position);

        mInfluencerId = object.getActorId();
    }

    public void setValues(Love love, int position) {
        // The entity is taken from love.getEntity() here, so love must not be null.
        setValues(love, null, position);

        mInfluencerId = love.getUserId();
    }

    /**
     * Set the view values from an Entity and its current position
     * @param entity
     * @param position
     */
    public void setValues(Entity entity, int position) {
        setValues(null, entity, position);

        if (entity.getCreator() != null){
            mInfluencerId = entity.getCreator().mId;
        }
    }

    /**
     * When available both Love and Entity should be set
     * Entity may be null
     * @param position
     */
    public void setValues(Love love, Entity entity, int position) {
        mLove = love;
        mEntity = entity;

        //love may sometimes not contain entity while entity is required in other places
        if (entity == null){
            mEntity = love.getEntity();
        }

        mPosition = position;
        // The image size is worked out before the URL is chosen, so the server returns a variant
        // close to the cell width.
        int imageSize = estimateItemImageSize();
        URI imageUrl = mEntity.getImage().getImage(imageSize);

        CalvorixApp.loadImage("entity", imageUrl, mHolder.image);
    }

    public ViewHolder getViewHolder(View rootView) {
        // A tag set earlier by any other owner would fail this cast; the root view's tag is
        // reserved for this holder.
        ViewHolder holder = (ViewHolder) rootView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.image = (ImageViewSquare) rootView.findViewById(R.id.itemImage);
            rootView.setTag(holder);
        }
        return holder;
    }

    /**
     * Show overlay with love/
     */
    private void showActionOverlay(View clickedView) {

        // Not logged in shows a login dialog and opens no overlay.
        if (!ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
            CalvorixApp.showLoginRequiredDialog(mActivity);
            return;
        }

        View overlay = mActivity.findViewById(R.id.actionOverlay);
        //Lazy load the overlay
        if (overlay == null) {
            ViewStub viewStub = (ViewStub) mActivity.findViewById(R.id.overlayActionStub);
            overlay = viewStub.inflate();
        }

        // Below SDK 11 there is no overlay interaction: the item is loved straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //SDK >= 11, support "draggable" overlay
            openOverlayDraggable(clickedView, overlay);
        } else {

            OverlayViewHandler handler = new OverlayViewHandler(overlay, (FrameLayout) mRootView, mActivity,
                    mLocation, mInfluencerId);

            handler.loveItem(mEntity);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void openOverlayDraggable(View clickedView, View overlay) {
        //"draggable" overlay for SDK >= 11
        OverlayViewHandlerDraggable handler = new OverlayViewHandlerDraggable(overlay, (FrameLayout) mRootView,
                mActivity, mLocation, mInfluencerId);
        handler.setArguments(clickedView, mEntity);
    }

    /**
     * estimate the nr of pixels the image will be, so we can load the right image from fastly
     * @return
     */
    public int estimateItemImageSize(){
        //I want to find the width of the display, subtract the padding etc, divide by the number of columns.

        // depending on the orientation, the display width may vary
        WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Orientation-sensitive code. May not be a good idea
        int screenWidthPx = display.getWidth();
        //Now subtract the approximate padding
        int approxPaddingDp = (mColumns + 1) * 10;

        // use resources to get metrics
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        float density = metrics.density;

        // Converts dp to px, rounding to nearest; at density 2.0, 40dp is 80px, so a 1080px screen
        // leaves 1000px.
        int screenWidthLessPadding = screenWidthPx - ((int) (approxPaddingDp * density + 0.5));

        //Now divide by the number of columns
        int imageSize = (int)((float)screenWidthLessPadding / (float)mColumns);

        // 1024px is the largest size ever requested.
        if (imageSize > 1024){
            return 1024;
        }
        return imageSize;
    }

    /**
     * Love api callback.
     */
    @Override
    public void onError(ApiErrorResponse result) {
        Toast.makeText(mActivity.getBaseContext(), result.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoveCompleted(String isLoved) {
        // Updates the local entity first so that the notified adapter redraws the new love state.
        mEntity.changeLoveStatus(isLoved);

        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        if (mFeedAdapter != null) {
            mFeedAdapter.notifyDataSetChanged();
        }

    }


    /**
     * need this to avoid image rendering
     * when hiding this view, we simply waste no cpu power rendering it (and potentially loading a large image)
     */
    public void hideAll() {
        mRootView.setVisibility(View.INVISIBLE);
    }

    /**
     * Long click - Show love/unlove overlay.
     *
     * @param view
     * @return Boolean - true for consumed the long click, false otherwise
     */
    @Override
    public boolean onLongClick(View view) {
        showActionOverlay(view);

        // Returning true consumes the event, so no click fires after the long press.
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        // consume double tap event

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onClick(View view) {
        //Open NEW ITEM PAGE
        ArrayList<Entity> items = new ArrayList<Entity>();
        // Builds the full entity list so the detail screen can page through its neighbours,
        // starting at mPosition.
        for (int i = 0; i < mObjects.size(); i++) {
            items.add(mObjects.get(i).mEntity);
        }

        Intent i = new Intent(mActivity, ItemDetailActivity.class);
        // On older SDKs, an existing detail activity is brought to the front instead of a new one
        // being stacked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        i.putExtra("extra.item.list.serializable", items);
        i.putExtra("extra.selected.position.int", mPosition);

        mActivity.startActivity(i);
    }

}
