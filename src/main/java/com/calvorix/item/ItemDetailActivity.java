/*
 * Shows a swipeable pager of item detail pages under a shared header that holds the current item's
 * creator and prev/next buttons. The intent decides where the item list comes from: a feed cache
 * chosen by feed type, a serialized list extra, or, if neither is present, one entity fetched by
 * id whose API callback builds a one-page list. Each page fragment calls back through
 * onNewEntityDetails when its entity loads. The activity redraws the header only when that page is
 * the selected one, and mCurrentPage, kept by onPageSelected, also drives the prev/next buttons.
 */
package com.calvorix.item;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calvorix.BaseActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.EntityDetailsResponse;
import com.calvorix.dao.AggregatedCache;
import com.calvorix.dao.FeedDao;
import com.calvorix.dao.FreshItemCache;
import com.calvorix.dao.LatestLovesCache;
import com.calvorix.dao.LovesIFollowCache;
import com.calvorix.dao.PopularItemCache;
import com.calvorix.datamodel.Entity;
import com.calvorix.datamodel.EntityFields;
import com.calvorix.datamodel.User;
import com.calvorix.feed.FeedFragment;
import com.calvorix.utility.DisplayUtility;

import java.util.ArrayList;
import java.util.List;

public class ItemDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		CalvorixApi.EntityListener, ItemDetailFragment.EntityDetailsListener, View.OnClickListener {
	
	/**
	 * Intent extra key for the current item list
	 */
	public static final String EXTRA_ITEM_LIST = "extra.item.list.serializable";

	/**
	 * Intent extra key for the selected item position
	 */
	public static final String EXTRA_SELECTED_POSITION = "extra.selected.position.int";

	/**
	 * Intent extra key for the current item id
	 */
	public static final String EXTRA_ITEM_ID = "extra.item.id.string";

	/**
	 * Intent extra key for the current feed type (if any)
	 */
	public static final String EXTRA_FEED_TYPE = "extra.feed.type.int";

	/**
	 * Stays null until setupPagerAdapter runs, which happens only after the item list is known; on
	 * the API path that is only once the details callback arrives.
	 */
	ViewPager pager;

	ItemFragmentsAdapter adapter;

	/**
	 * onNewEntityDetails compares incoming positions with this, so a page that loads in the
	 * background never overwrites the header of the visible page.
	 */
	int mCurrentPage = 0;

	View mBtnPrev;

	View mBtnNext;

	/**
	 * Holds -1 when the intent carries no feed type; it is also read by the up/menu handling and
	 * by the analytics screen name.
	 */
	private int mFeedType;

	@Override
	public void onCreate( Bundle savedInstance ) {
		super.onCreate(savedInstance);
		setContentViewForMenu(R.layout.activity__item_detail);
		findViewById(R.id.profileClickableArea).setOnClickListener(this);
		mBtnPrev = findViewById(R.id.btnPrev);
		mBtnNext = findViewById(R.id.btnNext);

		loadItems();
	}

	private void loadItems() {
		// The sources are tried in order: feed type first, then the list extra, then a single item
		// id.
		mFeedType = getIntent().getIntExtra(EXTRA_FEED_TYPE, -1);

		List<? extends EntityFields> list = null;
		if (mFeedType != -1) {
			list = getListByFeedType(mFeedType);
		} else {
			list = (List<? extends EntityFields>) getIntent().getSerializableExtra(EXTRA_ITEM_LIST);

			if (list == null) {
				String itemId = getIntent().getStringExtra(EXTRA_ITEM_ID);
				// This path returns without building the pager, because onEntityDetailsReady
				// builds it when the response arrives. The id extra must parse as a long. The last
				// argument is twice the more-like-this column count, so 3 columns give 6.
				ApiFactory.getInstance()
						.getEntityDetails(Long.parseLong(itemId),
								CalvorixApp.getIntByRes(R.integer.grid_columns__we_love_it),
								CalvorixApp.getIntByRes(R.integer.grid_columns__more_like_this) * 2, this);
				return;
			}
		}

		// Only the feed-type branch can reach here with null: an unknown feed type, or a cache
		// that returned null.
		if (list == null) {
			finish();
		} else {
			// The adapter gets a new list object that holds the same element instances as the
			// source list.
			List<EntityFields> items = new ArrayList<>();
			for (EntityFields ef : list) {
				items.add(ef);
			}
			setupPagerAdapter(items);			
		}

	}

	@Override
	public void onEntityDetailsReady( EntityDetailsResponse result ) {
		// Wraps the fetched entity as a one-item list; the position extra defaults to 0, which
		// fits a list of one.
		List<Entity> list = new ArrayList<Entity>();
		list.add(result.getEntity());
		setupPagerAdapter(list);
	}

	private void setupPagerAdapter( List<? extends EntityFields> list ) {
		adapter = new ItemFragmentsAdapter(getSupportFragmentManager(), list);
		// A position past the end closes the activity. For example, 3 items with position 3 gives
		// 3 < 4, so finish() runs.
		int position = getIntent().getIntExtra(EXTRA_SELECTED_POSITION, 0);

		if (adapter.getCount() < position + 1) {
			finish();
		} else {

			pager = (ViewPager) findViewById(R.id.pager);
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(this);
			pager.setCurrentItem(position);
			// Called directly so the header and buttons are set for the first page even when the
			// pager reports no change, as for position 0.
			onPageSelected(position);
		}
	}

	/**
	 * Also sets the action bar title for some feeds; FRESH and AGGREGATED keep the current title.
	 * An unknown type returns null, which makes loadItems finish.
	 */
	private List<? extends EntityFields> getListByFeedType( int feedType ) {
		List<? extends EntityFields> list = null;
		switch (feedType) {
			case FeedFragment.POPULAR:
				setTitle(R.string.action_bar_title_popular);
				list = PopularItemCache.getInstance().getItems(this);
				break;
			case FeedFragment.LOVES_I_FOLLOW:
				setTitle(R.string.action_bar_title_loves_i_follow);
				list = LovesIFollowCache.getInstance().getItems(this);
				break;
			case FeedFragment.LATEST_LOVES:
				setTitle(R.string.action_bar_title_latest_loves);
				list = LatestLovesCache.getInstance().getItems(this);
				break;
			case FeedFragment.FRESH:
				list = FreshItemCache.getInstance().getItems(this);
				break;
			case FeedFragment.AGGREGATED:
				list = AggregatedCache.getInstance().getItems(this);
				break;
			case FeedFragment.OTHER:
				setTitle(R.string.action_bar_title_my_loves);
				list = FeedDao.getOtherFeed(this);
				break;
			default:
				break;
		}
		return list;
	}

	@Override
	public void onNewIntent( Intent intent ) {
		super.onNewIntent(intent);
		// loadItems reads getIntent(), so the new intent must be stored first or the old extras
		// would be loaded again.
		setIntent(intent);
		loadItems();
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		super.onCreateOptionsMenu(menu);

		getSupportMenuInflater().inflate(R.menu.share, menu);
		return true;
	}

	@Override
	protected boolean shouldNavigateUp() {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean result = true;
		// For every feed type except OTHER, any selected menu item closes the activity and returns
		// false; only OTHER passes the item to the base class.
		if (mFeedType != FeedFragment.OTHER) {
			finish();
			result = false;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onPageScrollStateChanged( int state ) {
	}

	@Override
	public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageSelected( int position ) {
		CalvorixApp.analyticsTrackScreen(FeedFragment.getRef(mFeedType) + "/ItemDetail");

		mCurrentPage = position;

		// Refresh the creator info from the newly selected page's entity
		onNewEntityDetails(position);

		// Before Honeycomb the buttons are hidden rather than dimmed. For example, with 5 pages at
		// position 4, next is hidden there and drawn at 0.25 alpha on newer devices.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mBtnPrev.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
			mBtnNext.setVisibility(position < adapter.getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
		} else {
			mBtnPrev.setAlpha(position == 0 ? 0.25f : 1);
			mBtnNext.setAlpha(position < adapter.getCount() - 1 ? 1 : 0.25f);
		}
	}

	private ItemDetailFragment getCurrentFragment() {
		// For a position whose fragment already exists, instantiateItem returns that existing
		// instance, so this gets the live page.
		return (ItemDetailFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
	}

	@Override
	public void onNewEntityDetails( int position ) {

		// see if this is our current page:
		if (position == mCurrentPage) {
			// get ye data...
			ItemDetailFragment f = getCurrentFragment();
			if (f != null) {
				// The header views belong to the activity layout and are shared by all pages, so
				// each branch below either fills them or clears them.
				TextView firstFound = (TextView) findViewById(R.id.firstFoundBy);

				Entity entity = f.getEntity();
				if (entity != null) {

					User found = entity.getCreator();
					if (found != null) {

						int profileImageSize = DisplayUtility.dimenInPx(this, R.dimen.image_small);

						CalvorixApp.loadImage("profile", found.getProfileImage().getImage(profileImageSize),
								(ImageView) findViewById(R.id.profileImage), true);

						firstFound.setText(found.getDisplayName());
					} else {
						// No creator: the previous page's creator must not stay in the shared header.
						firstFound.setText("");
						((ImageView) findViewById(R.id.profileImage)).setImageResource(R.drawable.item_unknown);
					}

					// An entity that is not loved has its button reset with a null state, the same
					// value that onLoveClicked uses to mean unloved.
					if (!entity.isLoved()) {
						f.updateLoveButton(null);
					}

				} else {

					firstFound.setText("");
					((ImageView) findViewById(R.id.profileImage)).setImageResource(R.drawable.item_unknown);
				}

			}

		}

	}

	@Override
	public void onClick( View v ) {

		// Prev and next are checked against the page bounds, and setCurrentItem then leads to
		// onPageSelected updating mCurrentPage. A profile tap is passed on to the current page's
		// own click handler.
		switch (v.getId()) {
			case R.id.btnPrev:
				if (mCurrentPage > 0) {
					pager.setCurrentItem(mCurrentPage - 1);
				}
				break;

			case R.id.btnNext:
				if (mCurrentPage < adapter.getCount() - 1) {
					pager.setCurrentItem(mCurrentPage + 1);
				}
				break;
			case R.id.profileClickableArea:
				ItemDetailFragment f = getCurrentFragment();
				if (f != null) {
					f.onClick(v);
				}
				break;

		}
	}

	/**
	 * Simple fragment adapter for showing the item details
	 */
	public class ItemFragmentsAdapter extends FragmentStatePagerAdapter {

		/**
		 * May be null; getCount treats that as zero pages.
		 */
		private List<? extends EntityFields> mItemsList;

		public ItemFragmentsAdapter( FragmentManager fm, List<? extends EntityFields> items ) {
			super(fm);
			mItemsList = items;
		}

		@Override
		public ItemDetailFragment getItem( int position ) {
			// The position stored in the arguments comes back to this activity through
			// onNewEntityDetails. Each element passed as ITEM_DATA is either an Entity or a Love.
			ItemDetailFragment f = ItemDetailFragment.newInstance();

			Bundle args = new Bundle();
			args.putInt("position", position);

			args.putSerializable(ItemDetailFragment.ITEM_DATA, mItemsList.get(position));

			f.setArguments(args);
			// The listener is attached here, on each instance the adapter creates.
			f.setEntitiyDetailsListener(ItemDetailActivity.this);
			return f;
		}

		@Override
		public int getCount() {
			return mItemsList == null ? 0 : mItemsList.size();
		}

	}
}
