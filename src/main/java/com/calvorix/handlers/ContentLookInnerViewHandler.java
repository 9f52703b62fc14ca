/*
 * Binds one look: a main image whose clicks are reported back to the hosting activity through
 * ContentLookImageClickHandler, and up to six item thumbnails that open ContentItemDetailActivity.
 * The holder is built once per root view and stored in its tag, so binding the same view again
 * reuses it. Each thumbnail's index is stored in its own tag at build time and read back when it
 * is clicked.
 */
package com.calvorix.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.content.ContentItemDetailActivity;
import com.calvorix.datamodel.Content;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ContentLookInnerViewHandler extends BaseViewHandler
{

	private ContentLookInnerViewHolder mHolder;

	class ContentLookInnerViewHolder
	{
		ImageView image;

		LinearLayout itemWrapper;
		List<ImageView> itemViews = new ArrayList<ImageView>();
	}

	Activity mActivity;
	int mContentFeedType;

	/**
	 * Expects the wrapper to have at least six ImageView children. Thumbnail i gets the Integer i
	 * as its tag, and the click listener below relies on that.
	 */
	private void getViewHolder(View rootView)
	{
		mHolder = (ContentLookInnerViewHolder) rootView.getTag();
		if (mHolder == null)
		{
			mHolder = new ContentLookInnerViewHolder();
			mHolder.image = (ImageView) rootView.findViewById(R.id.lookImage);

			mHolder.itemWrapper = (LinearLayout) rootView.findViewById(R.id.llLookItemWrapper);
			for (int i = 0; i < 6; i++)
			{
				mHolder.itemViews.add((ImageView) mHolder.itemWrapper.getChildAt(i));
				mHolder.itemViews.get(i).setTag(i);
			}
			rootView.setTag(mHolder);
		}
	}

	public ContentLookInnerViewHandler(Activity activity, View v, int contentFeedType)
	{
		mActivity = activity;
		mContentFeedType = contentFeedType;
		getViewHolder(v);
	}

	/**
	 * With loadItems false, every thumbnail is hidden and the look's items are never read.
	 * Otherwise the number shown is capped at six: eight items show six thumbnails, and two items
	 * show the first two and hide the rest. Each shown thumbnail is bound after a delay of 100 ms
	 * per index, so its width is measured before the image is requested.
	 */
	public void setValues(final int contentPosition, final Content.Look look, final int lookPosition, boolean loadItems)
	{
		// setImage
		CalvorixApp.loadImage("content_main", look.getImageScreenWidthURI(), mHolder.image, false, Picasso.Priority.HIGH);
		mHolder.image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				((ContentLookImageClickHandler) mActivity).onLookImageClicked(v, mContentFeedType, contentPosition,
						lookPosition);
			}
		});

		// setItems
		final List<Content.Item> items = loadItems ? look.getItems() : null;
		final int numItems = !loadItems ? 0 : (items.size() >= mHolder.itemViews.size()) ? mHolder.itemViews.size() : items
				.size();
		int itemIndex = 0;
		for (ImageView iv : mHolder.itemViews)
		{
			if (loadItems && itemIndex < numItems)
			{
				iv.setVisibility(View.VISIBLE);
				final int contentFeedType = mContentFeedType;
				final int itemPosition = itemIndex;
				int delay = itemIndex * 100;
				iv.postDelayed(new Runnable() {
					public void run()
					{
						if (itemPosition < numItems)
						{
							iv.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v)
								{
									// Reads the index from the view's tag, which getViewHolder set
									// to the same value as the captured position.
									final int itemPosition = (Integer) v.getTag();
									Intent i = new Intent(mActivity, ContentItemDetailActivity.class);
									if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
									{
										i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									}
									i.putExtra("extra.feed.type.int", contentFeedType);
									i.putExtra("extra.content.selected.position.int", contentPosition);
									i.putExtra("extra.look.selected.position.int", lookPosition);
									i.putExtra("extra.item.selected.position.int", itemPosition);
									mActivity.startActivity(i);
								}
							});
							CalvorixApp.loadImage("content", items.get(itemPosition).getImageURI(iv.getWidth()), iv, false);
						}
					}
				}, delay);
			}
			else
			{
				iv.setVisibility(View.GONE);
			}

			itemIndex++;
		}

	}

	public interface ContentLookImageClickHandler
	{
		public void onLookImageClicked(View view, int feedType, int position, int lookPosition);
	}
}
