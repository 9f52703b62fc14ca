/*
 * Binds a list-style content card whose items are spread over two row containers: a default block
 * of three rows and a collapsible "more" block of six. findViewsForHolder caches the nine rows in
 * order in itemViews, so an index into itemViews equals the item's position in the content's item
 * list. setValues fills the default rows, then restores the expanded state stored for that content
 * position in the holder; expanding fills the "more" rows only then. Clicking a row opens
 * ContentItemDetailActivity with the feed type, content position and item position.
 */
package com.calvorix.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.content.ContentItemDetailActivity;
import com.calvorix.datamodel.Content;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContentListViewHandler extends ContentWithShareBarViewHandler
{
	static class ContentListViewHolder extends ContentWithShareBarViewHolder
	{
		LinearLayout llListItemsDefault;
		LinearLayout llListItemsMore;
		Button btnShowMore;
		List<View> itemViews = new ArrayList<View>();
		/**
		 * Maps a content position to whether its "more" rows are expanded; positions never stored
		 * read as false.
		 */
		SparseBooleanArray showMorePositions = new SparseBooleanArray();

		public void setShowMore(int position, boolean showMore)
		{
			showMorePositions.put(position, showMore);
		}

		public boolean shouldShowMore(int position)
		{
			Boolean showMore = showMorePositions.get(position);
			return showMore == null ? false : showMore;
		}
	}

	static class ContentListItemViewHolder extends ContentWithShareBarViewHolder
	{
		TextView tvItemNumber;
		ImageView ivItem;
		TextView tvItemSiteName;
		TextView tvItemPrice;
	}

	public ContentListViewHandler(Activity activity, View v, int contentFeedType)
	{
		super(activity, v, contentFeedType);
	}

	/**
	 * The position is captured by the button listener, so a rebind replaces the listener with one
	 * for the new position.
	 */
	@Override
	public void setValues(Content content, final int position)
	{
		super.setValues(content, position);

		setValuesForItems("default");

		getHolder().btnShowMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				toggleMore(position);
			}
		});
		showMore(position, getHolder().shouldShowMore(position));
	}

	private void toggleMore(int position)
	{
		showMore(position, !getHolder().shouldShowMore(position));
	}

	/**
	 * Expanding also hides the button, so in this code a position that has been expanded stays
	 * expanded on every rebind, because the stored flag is read back in setValues.
	 */
	private void showMore(int position, boolean showMore)
	{
		if (showMore)
		{
			setValuesForItems("more");
			getHolder().llListItemsMore.setVisibility(View.VISIBLE);
			getHolder().btnShowMore.setText(R.string.content_list_show_less);
			getHolder().btnShowMore.setVisibility(View.GONE);
		}
		else
		{
			getHolder().llListItemsMore.setVisibility(View.GONE);
			getHolder().btnShowMore.setText(R.string.content_list_show_more);
			getHolder().btnShowMore.setVisibility(View.VISIBLE);
		}
		getHolder().setShowMore(position, showMore);
	}

	/**
	 * "default" walks itemViews from 0 up to the default child count, and "more" walks the next
	 * block. With 3 and 6 children, "more" covers indexes 3 to 8. Rows at or past the item count
	 * are hidden: with 5 items, rows 0 to 4 are shown and rows 5 to 8 are gone. Because continue
	 * skips i++, every row after the first hidden one also compares against the same too-large
	 * index and is hidden as well. subList requires itemViews to hold at least itemEnd entries.
	 */
	private void setValuesForItems(String type)
	{
		ContentListViewHolder holder = getHolder();

		List<Content.Item> items = mContent.getItems();
		final int numItems = items.size();

		int itemStart = 0;
		int itemEnd = 0;
		if (type.equalsIgnoreCase("more"))
		{
			itemStart = holder.llListItemsDefault.getChildCount();
			itemEnd = itemStart + holder.llListItemsMore.getChildCount();
		}
		else
		{
			// Every default row is walked, so rows past the items are hidden on a recycled card.
			itemEnd = holder.llListItemsDefault.getChildCount();
		}

		int i = itemStart;
		List<View> vItems = holder.itemViews.subList(itemStart, itemEnd);
		for (final View vItem : vItems)
		{
			final int itemPosition = i;
			if (itemPosition >= numItems)
			{
				vItem.setVisibility(View.GONE);
				continue;
			}

			vItem.setVisibility(View.VISIBLE);

			// Binds are staggered 100 ms per row (row 4 runs after 400 ms), and the image width is
			// read inside the runnable, after the row has been laid out.
			int delay = i * 100;
			final Content.Item item = items.get(itemPosition);
			vItem.postDelayed(new Runnable() {
				public void run()
				{
					com.calvorix.handlers.ContentListViewHandler.ContentListItemViewHolder itemViewHolder = (ContentListItemViewHolder) vItem.getTag();
					CalvorixApp.loadImage("item", item.getImageURI(itemViewHolder.ivItem.getWidth()), itemViewHolder.ivItem,
							false);
					itemViewHolder.tvItemNumber.setText(String.valueOf(itemPosition + 1));
					itemViewHolder.tvItemSiteName.setText(item.getSiteName().toUpperCase(Locale.ENGLISH));
					itemViewHolder.tvItemPrice.setText("€ " + item.getPriceFmt());
					// The card handler itself receives row clicks; onClick below tells them apart
					// by their parent container.
					vItem.setOnClickListener(ContentListViewHandler.this);
				}
			}, delay);

			i++;
		}
	}

	@Override
	protected ContentListViewHolder getHolder()
	{
		return (ContentListViewHolder) super.getHolder();
	}

	@Override
	protected ContentListViewHolder createHolder()
	{
		return new ContentListViewHolder();
	}

	@Override
	protected ContentListViewHolder findViewsForHolder(ContentViewHolder holder, View rootView)
	{
		ContentListViewHolder h = (ContentListViewHolder) super.findViewsForHolder(holder, rootView);

		h.llListItemsDefault = (LinearLayout) rootView.findViewById(R.id.llContentListItemsDefault);
		// Assumes the default container has at least three children and the "more" container at
		// least six, because getChildAt returns null past the end. A holder already stored in a
		// row's tag is reused rather than rebuilt.
		for (int i = 0; i < 3; i++)
		{
			View vItem = h.llListItemsDefault.getChildAt(i);
			ContentListItemViewHolder itemViewHolder = (ContentListItemViewHolder) vItem.getTag();
			if (itemViewHolder == null)
			{
				itemViewHolder = new ContentListItemViewHolder();
				itemViewHolder.tvItemNumber = (TextView) vItem.findViewById(R.id.tvContentListItemNumber);
				itemViewHolder.ivItem = (ImageView) vItem.findViewById(R.id.ivContentListItem);
				itemViewHolder.tvItemSiteName = (TextView) vItem.findViewById(R.id.tvContentListItemSiteName);
				itemViewHolder.tvItemPrice = (TextView) vItem.findViewById(R.id.tvContentListItemPrice);
				vItem.setTag(itemViewHolder);
			}
			h.itemViews.add(vItem);
		}

		h.llListItemsMore = (LinearLayout) rootView.findViewById(R.id.llContentListItemsMore);
		for (int i = 0; i < 6; i++)
		{
			View vItem = h.llListItemsMore.getChildAt(i);
			ContentListItemViewHolder itemViewHolder = (ContentListItemViewHolder) vItem.getTag();
			if (itemViewHolder == null)
			{
				itemViewHolder = new ContentListItemViewHolder();
				itemViewHolder.tvItemNumber = (TextView) vItem.findViewById(R.id.tvContentListItemNumber);
				itemViewHolder.ivItem = (ImageView) vItem.findViewById(R.id.ivContentListItem);
				itemViewHolder.tvItemSiteName = (TextView) vItem.findViewById(R.id.tvContentListItemSiteName);
				itemViewHolder.tvItemPrice = (TextView) vItem.findViewById(R.id.tvContentListItemPrice);
				vItem.setTag(itemViewHolder);
			}
			h.itemViews.add(vItem);
		}
		h.btnShowMore = (Button) rootView.findViewById(R.id.btnShowMore);

		return h;
	}

	/**
	 * Only clicks whose direct parent is one of the two row containers open the detail screen;
	 * other clicks are left to the superclass.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		View parent = (View) v.getParent();
		if (parent.getId() == R.id.llContentListItemsDefault || parent.getId() == R.id.llContentListItemsMore)
		{
			// The index within the container is offset by the three default rows for the "more"
			// block. For example, the second "more" row gives 1 + 3 = 4, matching its index in the
			// item list.
			int itemPosition = ((ViewGroup) v.getParent()).indexOfChild(v);
			// Items in the "more" layout follow the three default items
			if (parent.getId() == R.id.llContentListItemsMore)
			{
				itemPosition += 3;
			}
			Intent i = new Intent(mActivity, ContentItemDetailActivity.class);
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
			i.putExtra("extra.feed.type.int", mContentFeedType);
			i.putExtra("extra.content.selected.position.int", mContentPosition);
			i.putExtra("extra.item.selected.position.int", itemPosition);
			mActivity.startActivity(i);
		}
	}
}
