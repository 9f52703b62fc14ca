/*
 * Binds a list of activity objects into grid cells. getView inflates the aggregated product cell
 * when no reusable view is given, builds an ItemViemHandler for the view and hands it the object
 * at that position. The column count and activity given to the constructor are passed on to every
 * handler.
 */
package com.calvorix.feed.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calvorix.R;
import com.calvorix.datamodel.AggregatedActivity;
import com.calvorix.handlers.ItemViemHandler;

import java.util.List;

public class AggregatedActivityAdapter extends ArrayAdapter<AggregatedActivity.ActivityObject> {

	/**
	 * This is the same list given to super; getItem reads it directly and each handler receives
	 * it.
	 */
	private List<AggregatedActivity.ActivityObject> mObjects;
	private int mColumns;
	private Activity mActivity;

	public AggregatedActivityAdapter(Activity activity, Context context, int columns, int resource,
	List<AggregatedActivity.ActivityObject> objects) {
		super(context, resource, objects);
		mObjects = objects;
		mColumns = columns;
		mActivity = activity;
	}

	protected Object createViewHandler(View v) {
		return new ItemViemHandler(mActivity, v, this, mObjects, mColumns);
	}

	@Override
	public AggregatedActivity.ActivityObject getItem(int position) {
		return mObjects.get(position);
	}

	/**
	 * A null handler skips binding, so the view keeps whatever it last showed.
	 */
	protected void populateView(Object handler, int position) {
		if (handler != null) {
			final AggregatedActivity.ActivityObject object = this.getItem(position);
			final ItemViemHandler theHandler = (ItemViemHandler) handler;
			theHandler.setValues(object, position);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = ((LayoutInflater) getContext().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listitem__entity_product_aggregated, parent, false);
		}

		// A new handler is built on every call, including for reused views.
		final Object handler = createViewHandler(view);
		populateView(handler, position);

		return view;
	}
}
