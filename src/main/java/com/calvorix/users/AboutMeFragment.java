/*
 * Shows a user's "about me" page. onViewCreated reads the user id from the arguments, requests the
 * user's details from the API and starts a loading spinner; if the user is already cached, it
 * loads the profile picture at once. When the details arrive, onUserDetailsReady fills in the
 * about text, the origin and the link rows, or shows an empty state, then hides the spinner. If
 * the picture was not loaded earlier, it is loaded from the details at that point. Each link row
 * that is shown opens its URL when tapped.
 */
package com.calvorix.users;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvorix.BaseFragment;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.UserDetailsResponse;
import com.calvorix.dao.UsersDao;
import com.calvorix.datamodel.User;
import com.calvorix.datamodel.UserDetails;
import com.calvorix.utility.AnimUtils;
import com.calvorix.utility.DisplayUtility;
import com.calvorix.utility.ImageViewResponsive;

import java.net.URI;

@SuppressLint("DefaultLocale")
public class AboutMeFragment extends BaseFragment implements CalvorixApi.UserListener, View.OnClickListener {

	public final static String USER = "extra.user.serializable";
	/**
	 * Argument key for the user id; both newInstance and ProfileActivity's tab adapter write it.
	 */
	public final static String USER_ID = "extra.user.id.long";

	private User mUser;
	private UserDetails details;
	private View mView;

	/**
	 * Set when the user is not in the local cache, so the picture waits for the details response
	 * instead.
	 */
	private boolean mLoadProfilePicWithDetails = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment__profile_about_me, null);
		// onCreateView and setUser both call updateHandlers, so it runs whenever the second of the
		// view and the user arrives.
		if (mUser != null) {
			updateHandlers();
		}
		return mView;
	}

	@Override
	public void setUser(User user) {
		mUser = user;
		if (mView != null) {
			updateHandlers();
		}
	}

	/**
	 * Equals ProfileActivity.ABOUT_ME_TAB, the pager position at which the tab adapter creates
	 * this fragment.
	 */
	public int getFragmentId() {
		return 2;
	}

	/**
	 * The cast assumes the host is a ProfileActivity; any other host throws ClassCastException.
	 */
	public ProfileActivity getProfileActivity() {
		return (ProfileActivity) getActivity();
	}
	
	public void updateHandlers() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// This is 0 if the argument was never set.
		long userId = getArguments().getLong(USER_ID);

		ApiFactory.getInstance().getUserDetails(userId, this);

		ImageView progress = (ImageView) view.findViewById(R.id.loading);
		AnimUtils.startRotateAnimation(getActivity(), progress);

		// A cached user lets the picture load before the network reply arrives.
		User user = UsersDao.get(userId);
		if (user != null) {
			int imageSize = getProfileImageSize(getActivity());
			URI imageUrl = user.getProfileImage().getImage(imageSize);
			ImageViewResponsive profileImage = (ImageViewResponsive) view.findViewById(R.id.profileAboutImage);
			CalvorixApp.loadImage("profile", imageUrl, profileImage);
		}else{
			mLoadProfilePicWithDetails = true;
		}
	}


	@Override
	public void onUserDetailsReady(UserDetailsResponse result) {
		// The block reads mUser, which only setUser assigns. Any exception inside it ends the
		// method silently, so a failure before the spinner line leaves the spinner showing.
		try {
			boolean userHasLinks = false;
			details = result.getUserDetails();
			// The origin text is upper-cased before use; an empty result counts as "no origin" in
			// the checks below.
			String userComefrom = mUser.getFromString(CalvorixApp.getStringByRes(R.string.from)).toUpperCase();
			if(details.hasBlog() || details.hasFacebook() || details.hasTwitter() || details.hasWebsite()){
				userHasLinks = true;
			}
			View view = getView();
			// The empty state appears only when all three are missing: links, about text and
			// origin. For example, a user with only a Twitter link skips it and shows just that
			// row.
			if (userHasLinks == false && details.getAboutMe() == null && userComefrom.length() == 0){
				view.findViewById(R.id.emptyAbout).setVisibility(View.VISIBLE);
			}else{
				TextView aboutMe = (TextView) view.findViewById(R.id.profileAboutMe);
				if (details.getAboutMe() != null) {
					aboutMe.setText(details.getAboutMe().toUpperCase());
					aboutMe.setVisibility(View.VISIBLE);
				}
				TextView profileFrom = (TextView) view.findViewById(R.id.profileFrom);
				LinearLayout profileFromWrapper = (LinearLayout) view.findViewById(R.id.profileFromWrapper);
				if (userComefrom.length() > 0) {
					profileFromWrapper.setVisibility(View.VISIBLE);
					profileFrom.setText(userComefrom);
				}
				showOrHideDetail(details.hasBlog(), R.id.profileBlog);
				showOrHideDetail(details.hasFacebook(), R.id.profileFacebook);
				showOrHideDetail(details.hasTwitter(), R.id.profileTwitter);
				showOrHideDetail(details.hasWebsite(), R.id.profileWebsite);
			}
			// The spinner is hidden on both branches, but only if nothing above threw.
			view.findViewById(R.id.loading).setVisibility(View.GONE);
			
			// The picture size is computed the same way as in onViewCreated, so both paths request
			// the same width.
			if (mLoadProfilePicWithDetails){
				int imageSize = getProfileImageSize(getActivity());
				URI imageUrl = details.getProfileImage().getImage(imageSize);
				CalvorixApp.loadImage("profile", imageUrl, (ImageViewResponsive) view.findViewById(R.id.profileAboutImage));
			}
		}catch(Exception e){
			return;
		}
	}

	private int getProfileImageSize(Context c) {
		// The size is the screen's max width minus double spacing on each side, capped at
		// DisplayUtility.sMaxSize. For example, 1080 − 2 × 32 = 1016 px, unless the cap is
		// smaller.
		int imageSize = DisplayUtility.getMaxWidth(c) - DisplayUtility.dimenInPx(c, R.dimen.general_spacing_double) * 2;
		return Math.min(imageSize, DisplayUtility.sMaxSize);
	}

	/**
	 * Shown rows get this fragment as their click listener. Hidden rows get null, so a gone row
	 * cannot reach onClick.
	 */
	private void showOrHideDetail(boolean show, int viewResId) {
		View v = getView().findViewById(viewResId);
		if (show) {
			v.setVisibility(View.VISIBLE);
			v.invalidate();
			v.setOnClickListener(this);
		} else {
			v.setVisibility(View.GONE);
			v.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View view) {
		// Listeners are attached only after details is set, so details is non-null here. Ids other
		// than the four link rows return without starting anything.
		Intent i = new Intent(Intent.ACTION_VIEW);
		switch (view.getId()) {
		case R.id.profileBlog:
			i.setData(details.getBlogUrl());
			break;
		case R.id.profileFacebook:
			i.setData(details.getFacebookUrl());
			break;
		case R.id.profileTwitter:
			i.setData(details.getTwitterUrl());
			break;
		case R.id.profileWebsite:
			i.setData(details.getWebsiteUrl());
			break;
		default:
			return;
		}
		startActivity(i);
	}

	/**
	 * The id goes into the arguments that onViewCreated reads, so it is kept across recreation.
	 */
	public static BaseFragment newInstance(long userId) {
		BaseFragment f = new AboutMeFragment();
		Bundle args = new Bundle();
		args.putLong(USER_ID, userId);
		f.setArguments(args);
		return f;
	}
}
