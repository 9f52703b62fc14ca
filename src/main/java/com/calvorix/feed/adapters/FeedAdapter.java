/*
 * Base for the feed adapters. It stores the location and column count, creates an ItemViemHandler
 * per row view with the subclass's feed type, and opens item detail on click.
 */
package com.calvorix.feed.adapters;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.R;
import com.calvorix.api.CalvorixApi;
import com.calvorix.dao.UsersDao;
import com.calvorix.datamodel.EntityFields;
import com.calvorix.datamodel.User;
import com.calvorix.handlers.ItemViemHandler;
import com.calvorix.item.ItemDetailActivity;

public abstract class FeedAdapter<T extends EntityFields> extends NetworkedAdapter<T> {

	public CalvorixApi.LoveLocation mLocation;

	public void onItemClicked(final int position) {
		Intent i = new Intent(getContext(), ItemDetailActivity.class);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		}
		// The detail screen receives the feed type and position rather than the item itself.
		i.putExtra("extra.feed.type.int", getFeedType());
		i.putExtra("extra.selected.position.int", position);
		mActivity.startActivity(i);
	}

	protected User getUser(long id) {
		return UsersDao.get(id);
	}

	protected abstract int getFeedType();

	protected Object createViewHandler(View v) {
		return new ItemViemHandler(mActivity, v, this, getFeedType(), mColumns);
	}

	/**
	 * Uses the standard product row layout; the other constructor takes the row layout as a
	 * parameter.
	 */
	public FeedAdapter(BaseActivity activity, View fragmentView, CalvorixApi.LoveLocation location,
			int columns, int singlePageSize) {
		super(activity, fragmentView, R.layout.listitem__entity_product, singlePageSize);
		mColumns = columns;
		mLocation = location;
	}

	/**
	 * Passed to each handler, and in the aggregated feed multiplied into the inner grid's column
	 * count.
	 */
	public int mColumns;

	public FeedAdapter(BaseActivity activity, View fragmentView, CalvorixApi.LoveLocation location, int resourceId,
			int columns, int singlePageSize) {
		super(activity, fragmentView, resourceId, singlePageSize);
		mColumns = columns;
		mLocation = location;
	}
}
