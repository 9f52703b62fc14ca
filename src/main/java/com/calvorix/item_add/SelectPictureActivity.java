/*
 * Lets the user pick one of the scraped images: the scrape result arrives in EXTRA_ITEM_DETAILS,
 * its images fill a grid through ItemPicturesAdapter, and a tap returns the tapped position under
 * RETURN_IMAGE_INDEX with RESULT_OK before closing. Positions map one to one onto the image list,
 * so the returned position is the image index the caller uses.
 */
package com.calvorix.item_add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.calvorix.BaseActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.responses.ScrapItemResponse;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class SelectPictureActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	public static final String EXTRA_ITEM_DETAILS = "extra.item.details.AddItemResponse.serializable";
	/**
	 * Also used by AddFindItemFragment as its saved-state key for the selected index.
	 */
	public static final String RETURN_IMAGE_INDEX = "return.image.index.int";

	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentViewForMenu(R.layout.activity__addfind_select_picture);
		
		ScrapItemResponse itemDetails = (ScrapItemResponse) getIntent().getSerializableExtra(EXTRA_ITEM_DETAILS);		
		GridView grid = (GridView) findViewById(R.id.pictureImagesGrid);
		ItemPicturesAdapter adapter = new ItemPicturesAdapter(this, itemDetails);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
	}
	
	@Override
	protected void showOverflowMenu() {
	}
		
	public static class ItemPicturesAdapter extends BaseAdapter {
		private static final int MAX_IMAGES_TO_SHOW = 12;
		private Context mContext;
		private ArrayList<String> mImagesList;

		public ItemPicturesAdapter(Context c, ScrapItemResponse itemDetails) {
			mContext = c;
			mImagesList = itemDetails.getImages();
		}

		/**
		 * Shows at most 12 cells: 20 images give positions 0 to 11, and 5 images give 5 cells, so
		 * every tapped position is a valid index.
		 */
		public int getCount() {
			return Math.min(mImagesList.size(), MAX_IMAGES_TO_SHOW);
		}

		public String getItem(int position) {
			return mImagesList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled cell when given one and inflates a new one only otherwise; the
			// image is reloaded for the current position on every call.
			if (v == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.listitem__addfind_select_picture, null);
			}
			ImageView itemImage = (ImageView) v.findViewById(R.id.itemImage);
			try {
				CalvorixApp.loadImage("entity", new URI(getItem(position)), itemImage);
			} catch (URISyntaxException e) {
				// A recycled cell must not keep the picture of the position it showed before.
				CalvorixApp.getPicasso().cancelRequest(itemImage);
				itemImage.setImageResource(R.drawable.item_unknown);
			}
			return v;
		}
	}

	/**
	 * The grid position is returned as is, so it matches getItem's index.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra(RETURN_IMAGE_INDEX, position);
		setResult(RESULT_OK, data);
		finish();
	}

}
