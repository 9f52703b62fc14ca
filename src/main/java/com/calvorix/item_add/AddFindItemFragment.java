/*
 * Shows one picture of the scraped item and sends it as a new item. The scrape result is kept in
 * the arguments, and mSelectedPicture indexes its image list; SelectPictureActivity can change
 * that index, and it is saved across recreation. Tapping add sends the URL, title and chosen image
 * URL to the API with this fragment as listener; success closes the host activity, and failure
 * restores the controls.
 */
package com.calvorix.item_add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvorix.BaseFragment;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.AddItemResponse;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.api.responses.ScrapItemResponse;
import com.calvorix.utility.AnimUtils;
import com.calvorix.utility.ImageViewResponsive;

import java.net.URI;
import java.net.URISyntaxException;

public class AddFindItemFragment extends BaseFragment implements View.OnClickListener, CalvorixApi.GenericListener<AddItemResponse> {
	private static final int ACTIVITY_SELECT_PICTURE = 1;
	/**
	 * Argument key for the serialized scrape result; the same literal is written out where it is
	 * read and stored, so all copies must stay equal.
	 */
	private static final String ADD_ITEM_RESPONSE = "com.fashiolita.newitem.ApiItemResponse.Serializable";
	/**
	 * Index into the scraped image list, 0 (the first image) by default; the URL at this index is
	 * what gets sent.
	 */
	private int mSelectedPicture;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.fragment__addfind_item, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ScrapItemResponse response = (ScrapItemResponse) getArguments().get(ADD_ITEM_RESPONSE);
		ImageViewResponsive itemImage = (ImageViewResponsive) findViewById(R.id.itemImage);
		try {
			// The in-memory value wins when the fragment instance survived and only its view was
			// rebuilt; after full recreation the field is 0 and the saved index is used.
			if (mSelectedPicture == 0 && savedInstanceState != null) {
				mSelectedPicture = savedInstanceState.getInt(SelectPictureActivity.RETURN_IMAGE_INDEX, 0);
			}
			// A bad image URI leaves the placeholder the layout shows; the buttons are set up below.
			CalvorixApp.loadImage("entity", new URI(response.getImages().get(mSelectedPicture)), itemImage);
		} catch (URISyntaxException e) {
		}
		itemImage.setOnClickListener(this);
		findViewById(R.id.changePictureButon).setOnClickListener(this);
		findViewById(R.id.addItemButon).setOnClickListener(this);
		// Puts the controls in their idle state: add shown, spinner hidden and stopped.
		findViewById(R.id.addItemButon).setVisibility(View.VISIBLE);
		findViewById(R.id.progressAdd).setVisibility(View.INVISIBLE);
		findViewById(R.id.progressAdd).clearAnimation();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(SelectPictureActivity.RETURN_IMAGE_INDEX, mSelectedPicture);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Valid only while the fragment has a view; getView() returns null before onCreateView and
	 * after the view is destroyed.
	 */
	private View findViewById(int id) {
		return getView().findViewById(id);
	}
	
	@Override
	public void onClick(View v) {		
		ScrapItemResponse itemDetails = (ScrapItemResponse) getArguments().get("com.fashiolita.newitem.ApiItemResponse.Serializable");

		if (v.getId() == R.id.changePictureButon || v.getId() == R.id.itemImage) {
			Intent i = new Intent(getActivity(), SelectPictureActivity.class);
			i.putExtra(SelectPictureActivity.EXTRA_ITEM_DETAILS, itemDetails);
			// The picker answers with request code 1, which is handled in onActivityResult.
			startActivityForResult(i, ACTIVITY_SELECT_PICTURE);
		} else if (v.getId() == R.id.addItemButon) {
			
			// Show loading as we upload item to Calvorix
			ImageView progress = (ImageView) findViewById(R.id.progressAdd);
			AnimUtils.startRotateAnimation(getActivity(), progress);
			progress.setVisibility(View.VISIBLE);
			// Hiding the add button stops a second send while this request is running.
			findViewById(R.id.addItemButon).setVisibility(View.INVISIBLE);
			findViewById(R.id.changePictureButon).setEnabled(false);
			
			// Start upload
			String url = itemDetails.getUrl();
			String title = itemDetails.getTitle();
			String tags = "";
			// For example, index 2 sends the third image URL from the scrape.
			String imageUrl = itemDetails.getImages().get(mSelectedPicture);
			ApiFactory.getInstance().addItem(url, title, tags, imageUrl, this);
			// Recorded when the request is sent, before its result is known.
			CalvorixApp.analyticsUiEvent("item_add", null);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
			// A missing extra falls back to index 0.
			mSelectedPicture = data.getIntExtra(SelectPictureActivity.RETURN_IMAGE_INDEX, 0);
			ImageView itemImage = (ImageView) findViewById(R.id.itemImage);
			ScrapItemResponse itemDetails = (ScrapItemResponse) getArguments().get("com.fashiolita.newitem.ApiItemResponse.Serializable");
			try {
				CalvorixApp.loadImage("entity", new URI(itemDetails.getImages().get(mSelectedPicture)), itemImage);
			} catch (URISyntaxException e) {
				// The picture before the pick would no longer match the index that is sent.
				itemImage.setImageResource(R.drawable.item_unknown);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onActionCompleted(AddItemResponse response) {
		// The item is added even when the screen was closed before the answer came.
		if (getActivity() == null) {
			return;
		}
		// The first-find flag only chooses which toast text is shown.
		if (response.isFirstFind()) {
			Toast.makeText(getActivity(), getString(R.string.toast_item_added_first_find), Toast.LENGTH_LONG).show();			
		} else {
			Toast.makeText(getActivity(), getString(R.string.toast_item_added_no_first_find), Toast.LENGTH_LONG).show();
		}
		Intent intent = new Intent();
		intent.setAction("com.calvorix.action.reload");
		// The reload broadcast goes out before the activity closes, so receivers of that action
		// can refresh.
		getActivity().sendBroadcast(intent);		
		getActivity().finish();
	}

	@Override
	public void onError(ApiErrorResponse result) {
		// Calls the base handler first, then puts the controls back so the user can retry, unless
		// the view is already gone.
		super.onError(result);
		if (getView() == null) {
			return;
		}
		findViewById(R.id.progressAdd).setVisibility(View.INVISIBLE);
		findViewById(R.id.progressAdd).clearAnimation();
		findViewById(R.id.addItemButon).setVisibility(View.VISIBLE);
		findViewById(R.id.changePictureButon).setEnabled(true);
	}

	/**
	 * Stores the response as a Serializable argument, so it is restored with the fragment and
	 * readable from onViewCreated, onClick and onActivityResult.
	 */
	public static AddFindItemFragment getInstance(ScrapItemResponse response) {
		AddFindItemFragment f = new AddFindItemFragment();
		Bundle args = new Bundle();
		args.putSerializable("com.fashiolita.newitem.ApiItemResponse.Serializable", response);
		f.setArguments(args);
		return f;
	}
	
}
