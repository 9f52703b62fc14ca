package com.calvorix.feed.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.calvorix.api.ErrorListener;

/**
 * Base adapter keeping a context, a layout inflater and an optional refresh listener.
 */
abstract public class NetworkedBaseAdapter extends BaseAdapter implements View.OnClickListener, ErrorListener {
    /**
     * Created once from the constructor's context and reused for every row.
     */
    private LayoutInflater mInflater;

    private Context mContext;
    /** used to inform controller that refresh is completed */
    private RefreshListener mRefreshListener;

    public NetworkedBaseAdapter(Context context) {
        super();

        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    /**
     * Inflate a view given a resource and null parent
     *
     * @param layoutResId the layout resource
     * @return the inflated view
     */
    protected View inflate(int layoutResId) {
        // With a null parent, the layout params from the item XML's root are not applied.
        return mInflater.inflate(layoutResId, null);
    }

    /**
     * Inflate a view given a resource and null parent. This is useful when multiple views must be inflated and the
     * position is used to determine which
     *
     * @param layoutResId the fundamental resource
     * @param position needed to determine which view to use
     * @return the actual inflated view
     */
    protected View inflate(int layoutResId, int position) {
        // By default every position uses the same layout; subclasses override this to vary the
        // layout per position.
        return inflate(layoutResId);
    }

    public String getString(int resId) {
        return mContext.getString(resId);
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Safe to call before a listener is set; the notification is simply dropped.
     */
    public void onRefreshCompleted() {
        if (mRefreshListener != null) {
            mRefreshListener.onRefreshCompleted();
        }
    }

    public interface RefreshListener {
        /**
         * Called to notify the controller that the raw data of the list have been refreshed and asks the controller to
         * synch the overall structure
         */
        void onRefreshCompleted();
    }
}
