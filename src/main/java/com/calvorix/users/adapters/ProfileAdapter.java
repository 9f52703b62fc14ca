/*
 * Backs a user's profile screen with a sticky-header grid built on the feed adapter: it declares
 * two headers, the profile header and the tab navigation, and all feed items sit under the second
 * one. Each header view is inflated once, on first request, and kept. setUser stores the user and
 * refreshes whichever header views already exist. When the adapter was built with user id 0, the
 * first setUser takes the id from the user and starts loading from position 0. Subclasses supply
 * the items and the API request.
 */
package com.calvorix.users.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.calvorix.BaseActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.CalvorixApi;
import com.calvorix.datamodel.EntityFields;
import com.calvorix.datamodel.User;
import com.calvorix.feed.adapters.FeedAdapter;
import com.calvorix.users.ProfileActivity;
import com.calvorix.users.UserHeaderHandler;
import com.calvorix.users.UserNavigationHandler;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

public abstract class ProfileAdapter<T extends EntityFields> extends FeedAdapter<T> implements StickyGridHeadersBaseAdapter {

	private ProfileActivity mActivity;
	private long mUserId;
	private User mUser;
	private View mProfileHeader;
	private View mProfileNavigation;
	private UserHeaderHandler mHeaderHandler;
	private UserNavigationHandler mNavigationHandler;
	private Integer mProfileTab;
	
	public ProfileAdapter(BaseActivity activity, View fragmentView, CalvorixApi.LoveLocation location, int columns, long userId,
			User user, Integer profileTab) {
		super(activity, fragmentView, location, columns, -1);
		mUser=user;
		mUserId = userId;
		mProfileTab = profileTab;
		mActivity = (ProfileActivity) activity;
	}

	@Override
	public boolean hasHeaders() {
		return true;
	}

	@Override
	public int getCountForHeader(int header) {
		// Header 0 (profile header) owns no items and header 1 (navigation) owns every item; with
		// 10 loaded items, header 0 gives 0 and header 1 gives 10.
		return header == 0 ? 0 : getCount();
	}

	@Override
	public int getNumHeaders() {
		return 2;
	}

	public void setUser(User user) {
		mUser = user;
		if (mProfileHeader != null) {
			updateHeader();
		}
		if (mProfileNavigation != null) {
			updateNavigation();
		}
		// A user id of 0 means the id was not known at construction; the user passed here must
		// then be non-null, since its mId becomes the id before the first page is requested.
		if (mUserId == 0) {
			mUserId = mUser.mId;
			makeApiCall(0);
		}
	}
	
	public void followChanged(boolean followed) {
		
	}

	public long getUserId() {
		return mUserId;
	}

	public void updateHeader() {
		// A new handler is built on each call and bound to mProfileHeader, so the header view must
		// already be inflated; callers check this first.
		mHeaderHandler = new UserHeaderHandler(mActivity, mProfileHeader);
		mHeaderHandler.setValues(mUser);
	}

	private void updateNavigation() {
		mNavigationHandler = new UserNavigationHandler(mActivity, mProfileNavigation);
		mNavigationHandler.setValues(mUser, mProfileTab);
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A position other than 0 or 1 leaves v null, and null is returned.
		View v = null;
		if (position == 0) {
			if (mProfileHeader == null) {
				mProfileHeader = inflate(R.layout.fragment__profile_header);
				// user data may already be set before the header is first drawn
				if (mUser != null) {
					updateHeader();
				}
			}
			v = mProfileHeader;
		}
		else if (position == 1) {
			if (mProfileNavigation == null) {
				mProfileNavigation = inflate(R.layout.fragment__profile_navigation);
				if (mUser != null) {
					updateNavigation();
				}
			}
			v = mProfileNavigation;
		} 
		CalvorixApp.setCustomFont(v);

		return v;
	}

}
