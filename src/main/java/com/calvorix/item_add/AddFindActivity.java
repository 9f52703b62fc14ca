/*
 * Adds an item from a shared link: each resume checks the login, then asks the API to scrape the
 * link found in the launching intent's EXTRA_TEXT, and one fragment per stage is swapped into the
 * container. As the scrape listener, the activity picks the next screen in onActionCompleted and
 * onError: blocked, item, network error, or a dialog or toast that closes it. Fragments are built
 * once per key and kept in mFragment.
 */
package com.calvorix.item_add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.calvorix.BaseActivity;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.api.responses.ScrapItemResponse;

import java.util.HashMap;

public class AddFindActivity extends BaseActivity implements CalvorixApi.GenericListener<ScrapItemResponse>{
	
	/**
	 * Each key names one screen; it is both the cache key in mFragment and the fragment tag passed
	 * to replace.
	 */
	private static final String ADD_FIND_LOADING = "add_find_loading";
	private static final String ADD_FIND_ITEM = "add_find_item";
	private static final String ADD_FIND_NOT_LOGGED_IN = "add_find_not_logged_in";
	private static final String ADD_FIND_NETWORK = "add_find_network";
	private static final String ADD_FIND_BLOCKED = "add_find_blocked";
	
	/**
	 * Request code the not-logged-in fragment uses when it opens the login or signup screen
	 * through this activity.
	 */
	public static final int LOGIN_INTENT = 4;
	
	private HashMap<String, Fragment> mFragment = new HashMap<String, Fragment>();
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentViewForMenu(R.layout.activity__generic_single_fragment);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the login or signup screen rechecks the user
		// and starts the scrape without a result handler. Once scraped, returning from the picture
		// picker or unlocking the screen keeps what is shown.
		boolean loggedIn = ApiFactory.getInstance().doubleCheckForUserLoggedIn();
		if (loggedIn) {
			// Example: the first resume has no loading key, so the scrape starts. On a later
			// resume showing the item, the key is present and the container holds an item
			// fragment, so nothing restarts. After logging in, the container still holds the
			// not-logged-in fragment, so the scrape starts.
			if (!mFragment.containsKey(ADD_FIND_LOADING) || getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof AddFindNotLoggedIn) {
				loadItem();
			}
		} else {
			setFragment(ADD_FIND_NOT_LOGGED_IN);
		}
	}
	
	
	private void setFragment(String fragmentName) {
		setFragment(fragmentName, null);
	}
	/**
	 * The response is read only when the item fragment is built for the first time; later calls
	 * reuse the cached one.
	 */
	private void setFragment(String fragmentName, ScrapItemResponse response) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragment = mFragment.get(fragmentName);
		if (fragment == null) {
			if (fragmentName.equals(ADD_FIND_NOT_LOGGED_IN)) {
				fragment = AddFindNotLoggedIn.getInstance();
			} else  if (fragmentName.equals(ADD_FIND_LOADING)) {
				fragment = AddFindLoadingFragment.getInstance();
			} else if (fragmentName.equals(ADD_FIND_BLOCKED)) {
				fragment = AddFindBlockedFragment.getInstance();				
			} else if (fragmentName.equals(ADD_FIND_ITEM)) {
				fragment = AddFindItemFragment.getInstance(response);
			} else if (fragmentName.equals(ADD_FIND_NETWORK)) {
				fragment = AddFindNetworkErrorFragment.getInstance();
			}
		}
		mFragment.put(fragmentName, fragment);
		fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, fragmentName).commit();		
	}
	
	public void loadItem() {
		String url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		ApiFactory.getInstance().getItemInfoFromUrl(url, this);
		// The request is sent before the loading screen goes up, and its answer comes back to this
		// activity.
		setFragment(ADD_FIND_LOADING);
	}
	
	@Override
	protected void showOverflowMenu() {		
	}

	@Override
	public void onActionCompleted(ScrapItemResponse response) {
		// Exceptions raised when the answer arrives after the activity saved its state or lost its
		// window are dropped, so a late answer changes nothing.
		try {
			if (response.isBlocked()) {
				setFragment(ADD_FIND_BLOCKED);
			} else if (response.hasImages()) {
				setFragment(ADD_FIND_ITEM, response);
			} else {
				new AlertDialog.Builder(AddFindActivity.this).setCancelable(false).setTitle(R.string.error_new_item_no_images_title).setMessage(R.string.error_new_item_no_images_message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AddFindActivity.this.finish();
					}
				}).show();
			}
		} catch (IllegalStateException | WindowManager.BadTokenException e) {
		}
	}

	@Override
	public void onError(ApiErrorResponse result) {
		try {
			if (result.isNetworkError()) {
				setFragment(ADD_FIND_NETWORK);
			} else {
				Toast.makeText(AddFindActivity.this, result.getMessage(), Toast.LENGTH_LONG).show();
				finish();
			}
		} catch (IllegalStateException | WindowManager.BadTokenException e) {
		}
	}
}
