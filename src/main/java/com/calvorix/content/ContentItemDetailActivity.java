/*
 * Shows the items of one piece of feed content in a swipeable pager, with one detail fragment per
 * item. The intent's feed type picks a cached content list and the content position picks one
 * entry. For content that is not a list, the look position picks which look's items are shown, and
 * the item position sets the starting page. Each page change records analytics, refreshes the
 * current fragment's love button, and dims or hides the prev/next buttons at either end. The
 * header shows the publisher and tapping it opens that publisher's profile; a new intent reloads
 * everything in place.
 */
package com.calvorix.content;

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
import com.calvorix.BaseActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.dao.AllContentCache;
import com.calvorix.dao.FollowingContentCache;
import com.calvorix.dao.PublisherContentCache;
import com.calvorix.dao.UserSavedContentCache;
import com.calvorix.datamodel.Content;
import com.calvorix.publishers.PublisherProfileActivity;
import com.calvorix.utility.DisplayUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContentItemDetailActivity extends BaseActivity
						implements ViewPager.OnPageChangeListener,
									View.OnClickListener {
	
	/**
	 * Intent extra keys. loadItems reads the feed type, content position, look position and item
	 * position; each position defaults to 0 when absent and the feed type to -1, which
	 * getListByFeedType maps to null.
	 */
	public static final String EXTRA_ITEM_LIST = "extra.item.list.serializable";
	public static final String EXTRA_SELECTED_ITEM_POSITION = "extra.item.selected.position.int";
	public static final String EXTRA_ITEM = "extra.item";
	public static final String EXTRA_CONTENT_FEED_TYPE = "extra.feed.type.int";
	public static final String EXTRA_SELECTED_CONTENT_POSITION = "extra.content.selected.position.int";
	public static final String EXTRA_SELECTED_LOOK_POSITION = "extra.look.selected.position.int";
	
	ViewPager pager;
	ContentItemFragmentsAdapter adapter;
	/**
	 * Page last reported by onPageSelected; onNewEntityDetails ignores calls for any other
	 * position, and the prev/next handlers step from it.
	 */
	int mCurrentPage = 0;
	
	/**
	 * Kept so the analytics screen name and every page's fragment get the same feed reference.
	 */
	private int mFeedType;
	View mBtnPrev;
	View mBtnNext;
	/**
	 * Publisher opened by tapping the header; null until onPublisherChanged sets it.
	 */
	Content.Publisher mPublisher;
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		setContentViewForMenu(R.layout.activity__item_detail);
		
		findViewById(R.id.profileClickableArea).setOnClickListener(this);
		mBtnPrev = findViewById(R.id.btnPrev);
		mBtnNext = findViewById(R.id.btnNext); 
		
		// Must run after mBtnPrev and mBtnNext are assigned, because setupPagerAdapter calls
		// onPageSelected, which changes their visibility or alpha.
		loadItems();
	}


	/**
	 * Resolves the intent extras into an item list and a starting page. An unknown feed type or a
	 * content position past the end finishes the activity; for example, position 3 with only 3
	 * entries fails because 3 < 4.
	 */
	private void loadItems() {
		mFeedType = getIntent().getIntExtra(EXTRA_CONTENT_FEED_TYPE, -1);
		List<Content> contentList = getListByFeedType(mFeedType);
		
		int contentPosition = getIntent().getIntExtra(EXTRA_SELECTED_CONTENT_POSITION, 0);
		if (contentList==null || contentList.size()<contentPosition+1) {
			finish();
			return;
		}
		Content content = contentList.get(contentPosition);
		
		// content type 4 carries its items directly, otherwise they come from the selected look
		List<Content.Item> list;
		if (content.getContentType() == Content.TYPE_LIST) {
			 list = content.getItems();
		} else {
			// The look chosen by the intent supplies the items; the same look position is read
			// again below for a trend's publisher.
			Content.Look look = content.getLooks().get(getIntent().getIntExtra(EXTRA_SELECTED_LOOK_POSITION, 0));
			list = look.getItems();
		}
		setTitle(getTitle()+ " in " + content.getContentTypeString());
		// The adapter receives a fresh ArrayList holding the same items, separate from the
		// content's own list.
		List<Content.Item> itemList = new ArrayList<Content.Item>();
		for (Content.Item item : list) {
			itemList.add(item);
		}
		int position = getIntent().getIntExtra(EXTRA_SELECTED_ITEM_POSITION, 0);
		setupPagerAdapter(itemList, position);
		
		// Trend content takes its publisher from the selected look and all other types take it
		// from the content itself; with no publisher the header keeps what it already showed.
		Content.Publisher publisher = content.getContentType() == Content.TYPE_TREND?content.getLooks().get(getIntent().getIntExtra(EXTRA_SELECTED_LOOK_POSITION, 0)).getPublisher():content.getPublisher();
		if (publisher != null)
			onPublisherChanged(publisher);
	}


	/**
	 * A start position past the last item finishes the activity; for example, position 5 over 5
	 * items fails because 5 < 6. onPageSelected is called directly so the analytics, love button
	 * and prev/next state are set for the starting page too.
	 */
	private void setupPagerAdapter(List<? extends Content.Item> list, int position) {
		adapter = new ContentItemFragmentsAdapter(
									getSupportFragmentManager(), list);
		if (adapter.getCount() < position +1) {
			finish();
			return;
		}
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(position);
		onPageSelected(position);
	}


	/**
	 * Maps the feed type to its singleton cache's items. Any other value, including the -1
	 * default, returns null, which makes loadItems finish.
	 */
	private List<Content> getListByFeedType(int feedType) {
		switch(feedType) {
		case ContentFragment.CONTENT_ALL:
			return AllContentCache.getInstance().getItems(this);
		case ContentFragment.CONTENT_FOLLOWING:
			return FollowingContentCache.getInstance().getItems(this);
		case ContentFragment.CONTENT_USER_SAVED:
			return UserSavedContentCache.getInstance().getItems(this);
		case ContentFragment.CONTENT_PUBLISHER:
			return PublisherContentCache.getInstance().getItems(this);
		}
		return null;
	}
	
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come before loadItems, which reads every extra through getIntent().
		setIntent(intent);
		loadItems();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    getSupportMenuInflater().inflate(R.menu.share, menu);
	    return true;
	}


	@Override
	protected boolean shouldNavigateUp() {
		return true;
	}

	@Override
	public void onPageScrollStateChanged(int state) {	
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageSelected(int position) {
		CalvorixApp.analyticsTrackScreen(ContentFragment.getRef(mFeedType) + "/ContentItemDetail");
		mCurrentPage = position;
		onNewEntityDetails(position, null);

		// View.setAlpha is unavailable before Honeycomb, so there the end buttons are hidden
		// instead of dimmed to 0.25. Next is active only while position < count-1; with 4 items it
		// turns inactive at position 3.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			mBtnPrev.setVisibility(position==0?View.INVISIBLE:View.VISIBLE);
			mBtnNext.setVisibility(position<adapter.getCount()-1?View.VISIBLE:View.INVISIBLE);
		} else {
			mBtnPrev.setAlpha(position==0?0.25f:1f);
			mBtnNext.setAlpha(position<adapter.getCount()-1?1f:0.25f);
		}
	}
	
	private ContentItemDetailFragment getCurrentFragment() {
		// On a FragmentStatePagerAdapter, instantiateItem returns the fragment already held for
		// that position, or creates one through getItem.
		return (ContentItemDetailFragment) adapter.instantiateItem(pager, pager.getCurrentItem());
	}
	
	/**
	 * Builds each page's fragment from the item, its position and the feed reference; getCount
	 * treats a null list as empty.
	 */
	public class ContentItemFragmentsAdapter extends FragmentStatePagerAdapter {
		
		private List<? extends Content.Item> mItemsList; 
		
		public ContentItemFragmentsAdapter(	FragmentManager fm, 
											List<? extends Content.Item> list) {
			super(fm);
			mItemsList = list;
		}

		@Override
		public ContentItemDetailFragment getItem(int position) {
			return ContentItemDetailFragment.newInstance(mItemsList.get(position),position, ContentFragment.getRef(mFeedType));
		}

		@Override
		public int getCount() {
			return mItemsList==null?0:mItemsList.size();
		}
		
	}


	/**
	 * Acts only for the page currently shown. A null publisher leaves the header unchanged, and
	 * the love button is set from the fragment's current item.
	 */
	public void onNewEntityDetails(int position, Content.Publisher publisher) {
		if (position != mCurrentPage)
			return;

		ContentItemDetailFragment f = getCurrentFragment();
		if (f != null) {
			if (publisher!=null) {
				onPublisherChanged(publisher);
			}
			Content.Item item = f.getContentItem();
			if (item != null)
				f.updateLoveButton(item.getLovedStatus());
		}
	}


	/**
	 * Loads the publisher image at the small image dimension and shows the upper-cased name. A
	 * null publisher leaves the views alone but still sets mPublisher to null, so tapping the
	 * header no longer opens a profile.
	 */
	public void onPublisherChanged(Content.Publisher publisher) {
		TextView firstFoundBy = (TextView) findViewById(R.id.firstFoundBy);
		if (publisher!=null) {
			int size = DisplayUtility.dimenInPx(this, R.dimen.image_small);
			CalvorixApp.loadImage("profile", publisher.getImageURI(size), (ImageView) findViewById(R.id.profileImage), true);
			firstFoundBy.setText(publisher.getName().toUpperCase(Locale.ENGLISH));
		}	
		
		mPublisher= publisher;
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnPrev:
				// Steps are bounded to 0 and count-1; the pager listener then updates
				// mCurrentPage.
				if (mCurrentPage > 0) {
					pager.setCurrentItem(mCurrentPage-1);
				}
				break;
			case R.id.btnNext:
				if (mCurrentPage < adapter.getCount()-1) 
					pager.setCurrentItem(mCurrentPage+1);
				break;
			case R.id.profileClickableArea:
				if (mPublisher!=null) {
					Intent intent = new Intent(this, PublisherProfileActivity.class);
					// On pre-Honeycomb devices an existing profile activity in the task is brought
					// to the front instead of a new one being stacked.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					intent.putExtra("extra.publisher", mPublisher);
					startActivity(intent);
				}
				break;
		}
	} 
}
