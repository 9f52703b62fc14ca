package com.calvorix.feed.adapters;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvorix.BaseActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.datamodel.BaseItem;
import com.calvorix.utility.AnimUtils;
import com.calvorix.utility.FontUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This should be used to generate a list of items
 *
 * This adapter offers a set of conveniences, such as
 * - infinite scroll
 * - reloading
 * - default error handling
 * - access to data in memory
 *
 * This requires the implementation of few common methods in all derived class, let's see them one by one:
 * - makeApiCall: this is the method implementing an api call to get new items.
 * - populateView: this is a method implementing how to display a given list item
 * - addObjectsToMemory and loadLastObjectsFromMemory: this is a method defining behaviour for caching. The purpose of
 *   this method is to define how to insert/preload the items kept on the view.
 * - createViewHandler: parameters in view are kept in a handler, and the creation is left to the specific class.
 * - cleanObjectsFromMemory: this is really project specific: what is kept in memory might be kept elsewere, so this function gives you
 *   the room to clean up the data or leave it as it is
 */
abstract public class NetworkedAdapter<T extends BaseItem> extends NetworkedBaseAdapter {
    /**
     * Items loaded so far, in display order; cleared only by reload(), otherwise only appended to.
     */
    protected List<T> mList;
    protected BaseActivity mActivity;
    /**
     * True when no api call is running; getView starts a new page only while it is set, so one
     * scroll cannot fire duplicate calls.
     */
    protected boolean mApiCallCompleted;
    /** total number of items; set to the loaded size once an api call returns no more items */
    protected int mTotalSize;

    /**
     * define list status
     */
    private static final int LIST_LOADING = 0;
    private static final int LIST_LOADING_STOP = 1;
    private static final int LIST_ERROR = 2;
    private static final int LIST_EMPTY = 3;

    /** if error occurs */
    private boolean mError;
    /** the layout used to fill each item */
    private int mLayoutResId;
    private View mListView;
    private RelativeLayout mListStatus;
    private ImageView mListProgressBar;
    private TextView mListEmpty;
    private ImageView mListErrorImage;
    private TextView mListErrorMessage;
    private Button mListErrorRetry;
    private View mFragmentView;
    /**
     * Start time in milliseconds set by startTimer; sendTimerValue resets it to 0.
     */
    private long mTimerValue;

    protected View getListView(){
        return mListView;
    }

    /**
     * Cached items are loaded into mList here, so the list can show data before any api call runs.
     * If totalSize is 0, getCount never adds the status row.
     */
    public NetworkedAdapter(BaseActivity activity, View fragmentView, int layoutResId, int totalSize) {
        super(activity);

        // The activity is registered as refresh listener only when it implements RefreshListener;
        // otherwise onRefreshCompleted does nothing.
        if (activity instanceof RefreshListener) {
            setOnRefreshListener((RefreshListener) activity);
        }

        mList = new ArrayList<T>();
        mActivity = activity;
        mFragmentView = fragmentView;
        mApiCallCompleted = true;
        mError = false;
        mLayoutResId = layoutResId;
        mTotalSize = totalSize;

        mListView = fragmentView.findViewById(R.id.listView);
        mListStatus = (RelativeLayout) mFragmentView.findViewById(R.id.listStatus);
        mListProgressBar = (ImageView) mFragmentView.findViewById(R.id.progressBar);
        mListEmpty = (TextView) mFragmentView.findViewById(R.id.listEmpty);
        mListErrorImage = (ImageView) mFragmentView.findViewById(R.id.errorImage);
        mListErrorMessage = (TextView) mFragmentView.findViewById(R.id.errorMessage);
        mListErrorRetry = (Button) mFragmentView.findViewById(R.id.buttonRetry);

        // The adapter itself handles the retry button; see onClick.
        mListErrorRetry.setOnClickListener(this);

        loadLastObjectsFromMemory(mList);
    }

    public boolean hasHeaders() {
        return false;
    }

    @Override
    public boolean isEmpty(){
        return mList.size() == 0;
    }

    /**
     * Shows the given list status. When whileEmpty is set, the status takes the whole screen (or a percentage of the
     * height if the list has headers); otherwise the list stays visible and the status wraps its content.
     *
     * @param type one of the list status values
     * @param whileEmpty whether the status should be displayed fullscreen
     */
    private void showStatus(int type, boolean whileEmpty){
        switch (type) {
            case LIST_LOADING:
                displayError(View.GONE);
                mListEmpty.setVisibility(View.GONE);
                mListStatus.setVisibility(View.VISIBLE);

                mListProgressBar.setVisibility(View.VISIBLE);
                AnimUtils.startRotateAnimation(mActivity, mListProgressBar);
                mListProgressBar.setVisibility(View.VISIBLE);
                break;
            case LIST_LOADING_STOP:
                mListStatus.setVisibility(View.GONE);
                mListEmpty.setVisibility(View.GONE);
                mListProgressBar.setVisibility(View.GONE);
                mListProgressBar.clearAnimation();
                break;
            case LIST_ERROR:
                displayError(View.VISIBLE);
                mListStatus.setVisibility(View.VISIBLE);
                break;
            case LIST_EMPTY:
                mListEmpty.setVisibility(View.VISIBLE);
                mListStatus.setVisibility(View.VISIBLE);
                break;
        }
        // When empty without headers, the list is hidden and the status fills the screen. With
        // headers the list stays visible so the headers still show, and the status takes a
        // percentage of the height.
        if (whileEmpty && !hasHeaders()){
            mListView.setVisibility(View.GONE);
            mListStatus.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        else if(whileEmpty && hasHeaders()){
            mListStatus.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CalvorixApp.sizePercentage("height", R.integer.list_status_fullscreen_where_list_has_header)));
        }
        else{
            mListView.setVisibility(View.VISIBLE);
            mListStatus.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void displayError(int visibility) {
        mListErrorImage.setVisibility(visibility);
        mListErrorMessage.setVisibility(visibility);
        mListErrorRetry.setVisibility(visibility);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        T currentItem = getItem(position);

        // A recycled row reaching the trailing status position (null item) is hidden, not
        // populated.
        if(currentItem==null&&v!=null){
            v.setVisibility(View.GONE);
        }

        if (v == null) {
            v = inflate(mLayoutResId, position);
            FontUtils.setCustomFont(getContext(), v);
        }

        if (currentItem != null) {
            v.setVisibility(View.VISIBLE);
            Object handler = createViewHandler(v, position);
            populateView(handler, position);
        }

        // Infinite scroll
        Integer infiniteScrollBarrier = mList.size() - 3;
        // The end is reached once mTotalSize equals the loaded count. onMoreItemsReady sets that
        // when a call returns no items.
        boolean infiniteScrollEnded = mTotalSize == mList.size();
        // A page is requested when one of the last two rows is drawn. With 20 items the barrier is
        // 17, so positions 18 and beyond trigger it. Loading stops after an error until a retry or
        // reload clears mError.
        if (position > infiniteScrollBarrier && !infiniteScrollEnded && !mError && mApiCallCompleted) {
            Log.i("userfollowingadapter", "load more because of infinite scroll");
            startApiCall(mList.size());
        }

        return v;
    }

    @Override
    public int getCount() {
        // one more item than loaded, used for the loading/status row
        int count = mList.size() + 1;
        // Without a known total, the extra row always remains. With mTotalSize 10 and 10 items
        // loaded, the count is 10, not 11.
        if (mTotalSize > 0) {
            // mTotalSize is greater than 0 so we know how many items there will be.
            // We don't need to render one more item
            if (count > mTotalSize) {
                count = mTotalSize;
            }
        }
        return count;
    }

    @Override
    public T getItem(int position) {
        // Positions past the loaded items, such as the status row, return null.
        return (position < mList.size()) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Rows without an item report id -1.
        return getItem(position) != null ? getItem(position).getId() : -1;
    }

    protected Long getLastItemId() {
        // The api id of the last loaded item, used for paging; null when the list is empty.
        return isEmpty() ? null : getItem(mList.size() - 1).getApiId();
    }

    /**
     * @return True if the api call was still running, false otherwise
     */
    public boolean isRefreshing() {
        return !mApiCallCompleted;
    }

    /**
     * Function to start api call for activities
     *
     * @param initialPos where content should start
     */
    public void startApiCall(int initialPos) {
        // The flag is cleared before the call, so getView cannot start a second call while this
        // one runs.
        mApiCallCompleted = false;
        showStatus(LIST_LOADING, isEmpty());
        makeApiCall(initialPos);
    }

    public void onListIsEmpty() {
        showStatus(LIST_EMPTY, true);
    }

    @Override
    public void onError(ApiErrorResponse result) {
        // The spinner stops in both cases. Only network errors show the retry panel; other errors
        // show a toast.
        showStatus(LIST_LOADING_STOP, false);

        if (result.isNetworkError()) {
            showStatus(LIST_ERROR, isEmpty());
            notifyDataSetChanged();
        } else {
            Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // mError blocks infinite scroll until a later success or a reload clears it.
        mError = true;
        mApiCallCompleted = true;

        onRefreshCompleted();
    }

    protected void onMoreItemsReady(List<T> entities) {
        Log.i("userfollowingadapter", "onMoreItemsReady");

        showStatus(LIST_LOADING_STOP, false);
        mList.addAll(entities);
        addObjectsToMemory(entities);

        // An empty page marks the end, so the total becomes the loaded count. If nothing was ever
        // loaded, that makes the total 0 and the empty status is shown below.
        if (entities.size() == 0) { // No more items can be loaded
            mTotalSize = mList.size();
        }

        mError = false;
        mApiCallCompleted = true;
        notifyDataSetChanged();
        onRefreshCompleted();

        if (mTotalSize == 0) {
            onListIsEmpty();
        }
    }

    /**
     * Simply reload everything from scratch
     */
    public void reload() {
        // A large placeholder total keeps infinite scroll active until an empty page sets the real
        // size.
        mTotalSize = 1000;
        mError = false;
        mList.clear();
        cleanObjectsFromMemory();
        startApiCall(0);
        notifyDataSetInvalidated();
        mActivity.supportInvalidateOptionsMenu();
    }

    /**
     * Refresh from memory, set up refresh completed.
     */
    public void refreshFromMemory() {
        notifyDataSetChanged();
        onRefreshCompleted();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonRetry) {
            // With nothing loaded, retry restarts from scratch; otherwise it continues after the
            // last loaded item.
            if (mList.isEmpty()) {
                reload();
                mActivity.supportInvalidateOptionsMenu();
            } else {
                startApiCall(mList.size());
            }
        }
    }

    /**
     * Subclasses can override this to pick a handler by position; by default the position is
     * ignored.
     */
    protected Object createViewHandler(View v, int position){
        return createViewHandler(v);
    }

    /**
     * Add @entities to in memory cache [mandatory]
     *
     * @param entities items coming from api call
     */
    abstract protected void addObjectsToMemory(List<T> entities);

    /**
     * Clean in memory cache [mandatory]
     */
    abstract protected void cleanObjectsFromMemory();

    /**
     * Create view handler for when items to be displayed [mandatory]
     *
     * @param view the item view
     * @return specific view handler
     */
    abstract protected Object createViewHandler(View view);

    /**
     * Load to @listToPopulate objects cached in memory [mandatory]
     *
     * @param listToPopulate list to fill with the cached objects
     */
    abstract protected void loadLastObjectsFromMemory(List<T> listToPopulate);

    /**
     * Implement apiCall for specific request [mandatory]
     *
     * @param startingOn index where api call starts
     */
    abstract protected void makeApiCall(int startingOn);

    /**
     * Populate view handler with actual data [mandatory]
     *
     * @param entityViewHandler view handler filled in createViewHandler
     * @param position index used to identify item to be displayed
     */
    abstract protected void populateView(Object entityViewHandler, int position);

    public void startTimer() {
        mTimerValue = new Date().getTime();
    }

    public void sendTimerValue(String pageName, String tabLabel) {
        // Elapsed milliseconds since startTimer. If startTimer was not called since the last send,
        // mTimerValue is 0 and this becomes the full current time.
        long eventDuration = new Date().getTime() - mTimerValue;
        CalvorixApp.analyticsTimer("api_call", pageName, tabLabel, eventDuration);
        mTimerValue = 0;
    }
}
