/*
 * Shows the aggregated feed, where each row holds an actor's header and an inner grid of that
 * activity's objects. makeApiCall starts a timer and requests a page. The response arrives in
 * onAggregatedReady, which reports the timer, appends the items and refreshes the list.
 * ViewHandler binds rows, caching their views in a ViewHolder on the row tag and building a new
 * inner grid adapter on each bind. onListIsEmpty swaps in a prompt that opens the people screen.
 */
package com.calvorix.feed.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvorix.BaseActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.AggregatedResponse;
import com.calvorix.dao.AggregatedCache;
import com.calvorix.datamodel.AggregatedActivity;
import com.calvorix.feed.FeedFragment;
import com.calvorix.people.PeopleActivity;
import com.calvorix.shops.ShopActivity;
import com.calvorix.users.ProfileActivity;
import com.calvorix.utility.GridViewExpandable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AggregatedFeedAdapter extends FeedAdapter<AggregatedActivity> implements
		CalvorixApi.AggregatedListener {


	/**
	 * setValues must run before a header click, because onProfileClicked reads the activity stored
	 * there.
	 */
	public class ViewHandler implements View.OnClickListener {

		private View mRootView;
		private Context mContext;
		private ViewHolder mHolder;
		private AggregatedActivity mAggregated;

		/**
		 * The holder lives on the row's tag, so the findViewById lookups run only the first time a
		 * row view is seen. Reused views get the same holder back.
		 */
		public ViewHolder getViewHolder(View rootView) {

			ViewHolder holder = (ViewHolder) rootView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.profilePic = (ImageView) rootView.findViewById(R.id.profileImage);
				holder.header = (RelativeLayout) rootView.findViewById(R.id.aggregatedHeader);
				holder.profileName = (TextView) rootView.findViewById(R.id.profileName);
				holder.eventName = (TextView) rootView.findViewById(R.id.eventName);
				holder.timeAgo = (TextView) rootView.findViewById(R.id.timeAgo);
				rootView.setTag(holder);
			}
			return holder;
		}

		public ViewHandler(View v, Context context) {
			mRootView = v;
			mHolder = getViewHolder(v);
			mContext = context;
			// Both the header and the whole row get this listener, but onClick acts only on the
			// header id.
			mHolder.header.setOnClickListener(this);

			v.setOnClickListener(this);
		}

		/**
		 * Shop-category activities open the shop screen by the shop's domain; every other category
		 * opens the actor's profile by user id.
		 */
		public void onProfileClicked() {
			// category 4 is a shop, everything else opens a user profile
			if (mAggregated.mCategory == AggregatedActivity.CATEGORY_ID_SHOP) {
				Intent i = new Intent(mActivity, ShopActivity.class);
				i.putExtra("extra.shop.domain.string", mAggregated.mShop.getDomain());
				mActivity.startActivity(i);
			} else {
				final Intent i = new Intent(mActivity, ProfileActivity.class);
				i.putExtra("extra.user.id.long", mAggregated.getActor().mId);
				// Below Honeycomb, REORDER_TO_FRONT brings an existing profile screen forward
				// instead of stacking a new one.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				mActivity.startActivity(i);
			}
		}

		public void setValues(AggregatedActivity aggregated, int position) {
			// Undoes hideAll on a reused row.
			mRootView.setVisibility(View.VISIBLE);
			mAggregated = aggregated;
			mHolder.profilePic.setVisibility(View.VISIBLE);
			CalvorixApp.loadImage("profile", aggregated.getActorImageURI(mActivity),
			mHolder.profilePic);
			mHolder.profileName.setText(aggregated.getActorName());
			mHolder.eventName.setText(aggregated.mTitle);
			mHolder.timeAgo.setText(aggregated.getTimeAgo());

			GridViewExpandable grid = (GridViewExpandable) mRootView.findViewById(R.id.innergridview);
			List<AggregatedActivity.ActivityObject> aggregatedObjects = aggregated.getObjects();
			// Column count follows the object count. 1 object gives 1 column, 2 or 4 give 2, and
			// every other count, including 0, 3 and 5, gives 3.
			Integer numColumns = 3;
			if (aggregatedObjects.size() == 1)
				numColumns = 1;
			else if (Arrays.asList(2, 4).contains(aggregatedObjects.size())) {
				numColumns = 2;
			}

			// The inner adapter gets numColumns times mColumns. This feed sets mColumns to 1, so 4
			// objects give 2.
			AggregatedActivityAdapter adapter = new AggregatedActivityAdapter(mActivity, mContext, numColumns
			* mColumns, R.layout.listitem__entity_product_aggregated, aggregatedObjects);

			grid.setNumColumns(numColumns);
			grid.setAdapter(adapter);
			grid.setExpanded(true);
		}

		public void onClick(View v) {
			if (v.getId() == R.id.aggregatedHeader) {
				onProfileClicked();
			}
		}

		public void hideAll() {
			mRootView.setVisibility(View.INVISIBLE);
		}
	}

	public AggregatedFeedAdapter(BaseActivity activity, View fragmentView) {
		// Uses the constructor that takes a layout id: the aggregated row layout, 1 column and -1
		// as page size.
		super(activity, fragmentView, CalvorixApi.LoveLocation.api_android_aggregated,
				R.layout.listitem__feed_aggregated,
				1,
				-1);
	}

	@Override
	protected Object createViewHandler(View v) {
		return new ViewHandler(v, getContext());
	}

	@Override
	protected void populateView(Object handler, int position) {
		final AggregatedActivity aggregated = getItem(position);
		final ViewHandler theHandler = (ViewHandler) handler;
		theHandler.setValues(aggregated, position);
	}

	@Override
	protected void makeApiCall(int initialPos) {
		// This adapter is passed as the listener, so the response and the timer report both land
		// in onAggregatedReady.
		startTimer();
		ApiFactory.getInstance().getAggregated(initialPos, getLastItemId(), this);
	}

	@Override
	protected int getFeedType() {
		return FeedFragment.AGGREGATED;
	}

	@Override
	protected void cleanObjectsFromMemory() {
	}

	@Override
	protected void loadLastObjectsFromMemory(List<AggregatedActivity> listToPopulate) {
		listToPopulate.addAll(AggregatedCache.getInstance().getItems(getContext()));
		// onRefreshCompleted runs only when the cache held items.
		if (listToPopulate.size() > 0) onRefreshCompleted();
	}

	@Override
	protected void addObjectsToMemory(List<AggregatedActivity> newItems) {
	}

	public void onListIsEmpty() {
		// Any exception, such as a view absent from the current layout, is printed and swallowed.
		try {
			mActivity.findViewById(R.id.iFollowLoggedInLayout).setVisibility(View.GONE);

			final View v = mActivity.findViewById(R.id.noFollow);
			v.setVisibility(View.VISIBLE);
			v.findViewById(R.id.buttonWhoToFollow).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mActivity.startActivity(new Intent(mActivity, PeopleActivity.class));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onAggregatedReady(AggregatedResponse result){
		sendTimerValue("feed", "aggregated");
		final ArrayList<AggregatedActivity> aggregated = result.getAggregated();

		onMoreItemsReady(aggregated);
		this.notifyDataSetChanged();
		// The no-follow prompt is hidden only when this page brought items; the null check covers
		// layouts without that view.
		if(aggregated.size()>0){
			View noFollow = mActivity.findViewById(R.id.noFollow);
			if(noFollow!=null) noFollow.setVisibility(View.GONE);
		}
	}

	static class ViewHolder {
		ImageView profilePic;
		RelativeLayout header;
		TextView profileName;
		TextView eventName;
		TextView timeAgo;

	}


}
