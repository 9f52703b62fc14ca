/*
 * Fetches featured shops a page at a time for the shared shop list adapter. A timer is started
 * before each request, and the timer value is sent, tagged "shops"/"featured", after the base
 * class has handled the response.
 */
package com.calvorix.shops;

import android.view.View;

import com.calvorix.BaseActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ShopsApiResponse;

public class ShopsAdapterFeatured extends ShopsAdapter implements CalvorixApi.ShopsListener {

	public ShopsAdapterFeatured(BaseActivity ac, View v) {
		super(ac, v, -1);
	}

	@Override
	protected void makeApiCall(int limit) {
		startTimer();
		// The adapter passes itself as the listener, so the response comes back to onShopsReady
		// below.
		ApiFactory.getInstance().getFeaturedShops(limit, getLastItemId(), this);
	}

	@Override
	public void onShopsReady(ShopsApiResponse result) {
		super.onShopsReady(result);
		// This runs after super.onShopsReady, so the timed span covers handling the result as well
		// as the request.
		sendTimerValue("shops", "featured");
	}

}
