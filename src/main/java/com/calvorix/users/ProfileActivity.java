/*
 * Hosts a user's profile as tabs in a ViewPager with a tab indicator. The profile can come from a
 * given user id, from a username to look up, or from the logged-in user. onCreate wires the bottom
 * private/public buttons, the pager and its adapter, then readUserAndLoadFragments takes the user
 * from the local cache or requests it from the API. Every path ends in setUser, which rebuilds the
 * navigation header, hands the user to the adapter and each tab fragment, and re-applies the
 * private flag. The inner ProfileTabAdapter builds and caches one fragment per position, and its
 * tab count depends on whether the profile belongs to the logged-in user; mPrivately is shared
 * with the loves tab and kept in the saved state.
 */
package com.calvorix.users;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calvorix.BaseFragment;
import com.calvorix.BaseFragmentPagerAdapter;
import com.calvorix.ContentFragmentActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.CalvorixApiImpl;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.api.responses.UserApiResponse;
import com.calvorix.api.responses.UserDetailsResponse;
import com.calvorix.dao.UsersDao;
import com.calvorix.datamodel.User;
import com.viewpagerindicator.TabPageIndicator;

public class ProfileActivity extends ContentFragmentActivity implements ViewPager.OnPageChangeListener, CalvorixApi.UserListener, CalvorixApi.GenericListener<UserApiResponse>, View.OnClickListener {

	public static final String ACTION_RELOAD_PROFILE = "com.calvorix.action.reload";
	public static final String ACTION_CHANGE_VIEW_MODE = "com.calvorix.action.viewmode.change";
	public static final String ACTION_PUBLISHER_FOLLOW_CHANGED = "com.calvorix.action.publisher.follow.changed";
	public static final String ACTION_ITEM_LOVE_CHANGED = "com.calvorix.action.item.follow.changed";
	public static final String ACTION_CONTENT_SAVE_CHANGED = "com.calvorix.action.content.save.changed";
	public static final int FOLLOWERS_DIALOG = 3;

	public static final String EXTRA_USER_ID = "extra.user.id.long";
	public static final String EXTRA_USER_NAME = "extra.user.name.string";
	public static final String EXTRA_INITIAL_TAB = "extra.initial.tab.int";

	/**
	 * These are pager positions; getItem, getPageTitle and getRef switch on the same values.
	 */
	public static final int LOVES_TAB = 0;
	public static final int STORIES_TAB = 1;
	public static final int ABOUT_ME_TAB = 2;

	private ViewPager mViewPager;
	private ProfileTabAdapter mPagerAdapter;
	private TabPageIndicator mPagerIndicator;
	private User mUser;
	/**
	 * This is 0 when no id was passed; readUserAndLoadFragments treats 0 as "look up by name or
	 * use the logged-in user".
	 */
	private long mUserId;

	/**
	 * The current tab drives the bottom bar, the refresh menu item and getCurrentFragment.
	 */
	public int mCurrentTab;
	public UserNavigationHandler mNavigationHandler;
	public View mNavigation;

	/**
	 * whether this profile is for the user that is logged in.
	 */
	private boolean mIsLoggedInUser = false;

	/**
	 * Get the localised string for the specified number of finds.
	 */
	protected static String getFindsTabString(User user) {
		String tabTitle;
		if (user != null) {
			//first check for the number of finds
			if (user.getTotalFinds() == 1) {
				tabTitle = CalvorixApp.getStringByRes(R.string.number_find_caps);
			} else {
				// Any count other than 1, including 0, uses the plural format with the prettified
				// number, for example 1200 finds.
				tabTitle = String.format(CalvorixApp.getStringByRes(R.string.number_finds_caps), CalvorixApp.prettifyNumber(user.getTotalFinds()));
			}
		} else {
			// With no user loaded yet, the title is generic and has no count.
			tabTitle = CalvorixApp.getStringByRes(R.string.profile_tab_finds);
		}
		return tabTitle;
	}

	/**
	 * Get the localised title of the loves tab.
	 */
	protected static String getLovesTabString(User user) {
		return CalvorixApp.getStringByRes(R.string.profile_tab_loves);
	}

	/**
	 * Get the localised title of the stories tab.
	 */
	protected static String getStoriesTabString(User user) {
		return CalvorixApp.getStringByRes(R.string.profile_tab_stories);
	}

	View mBottomBar;
	Button mBtnPrivate, mBtnPublic;

	/**
	 * The bundle is kept so that setUser, which may run later from an API callback, can still read
	 * the saved private flag.
	 */
	Bundle savedInstance;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewForMenu(R.layout.activity__profile_user);
		savedInstance = savedInstanceState;
		// The top padding equals the action bar height, which places the navigation below it.
		findViewById(R.id.profileNavigationWrapper).setPadding(0, CalvorixApp.getActionBarHeight(this), 0, 0);
		mBottomBar = findViewById(R.id.bottomBar);
		mBtnPrivate = (Button) mBottomBar.findViewById(R.id.btnPrivate);
		mBtnPublic = (Button) mBottomBar.findViewById(R.id.btnPublic);
		mBtnPrivate.setOnClickListener(this);
		mBtnPublic.setOnClickListener(this);
		mUserId = getIntent().getLongExtra(EXTRA_USER_ID, 0);
		int initialTab = getIntent().getIntExtra(EXTRA_INITIAL_TAB, LOVES_TAB);
		mNavigation = findViewById(R.id.profileNavigationWrapper);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mPagerIndicator = (TabPageIndicator) findViewById(R.id.pageIndicator);
		FragmentManager fm = getSupportFragmentManager();
		// mUser is still null at this point; the adapter receives the user later through setUser.
		mPagerAdapter = new ProfileTabAdapter(fm, this, mUser, mUserId);

		// A saved value wins. Otherwise the flag becomes true only for the logged-in user's own
		// profile, and in every other case it keeps its false default.
		if (savedInstanceState == null || !savedInstanceState.containsKey("private")){
			if(ApiFactory.getInstance().doubleCheckForUserLoggedIn() && mUserId == ApiFactory.getInstance().getLoggedInUser().getId()){
				mPrivately = true;
			}
		}else{
			mPrivately = savedInstanceState.getBoolean("private");
		}
		// setPrivate calls getItem(LOVES_TAB), so the loves fragment is built and cached here with
		// the flag just chosen.
		setPrivate(mPrivately);
		
		// setup view pager
		mViewPager.setAdapter(mPagerAdapter);
		mPagerIndicator.setOnPageChangeListener(this);
		// Called directly so the initial tab gets the same setup as one the user selects: current
		// tab, navigation view, analytics, bottom bar and menu.
		onPageSelected(initialTab);
		mPagerIndicator.setViewPager(mViewPager);

		// load user data to populate the fragments
		readUserAndLoadFragments(getIntent(), savedInstanceState, true);

		updateFragment(initialTab);
	}
	
	boolean mPrivately=false;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved so the private/public choice survives recreation; onCreate and setUser read it
		// back.
		outState.putBoolean("private", mPrivately);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void followChanged(boolean follow) {
		// mNavigationHandler is assigned only in setUser, so this expects a user to have been set.
		mNavigationHandler.followChanged(follow);
		
		// getItem builds any fragment not yet cached, so every counted tab receives the change.
		for (int x = 0; x < mPagerAdapter.getCount(); x++) {
			BaseFragment fragment = (BaseFragment) mPagerAdapter.getItem(x);
			fragment.followChanged(follow);
		}
	}

	/**
	 * Acts only when the tab differs from mCurrentTab: it moves the pager and re-applies the
	 * current user.
	 */
	public void updateFragment(Integer tab) {
		if (tab != mCurrentTab) {
			mCurrentTab = tab;
			mViewPager.setCurrentItem(tab);
			if (mUser != null) {
				setUser(mUser);
			}
		}
	}

	@Override
	protected boolean shouldNavigateUp() {
		User loggedInUser = ApiFactory.getInstance().getLoggedInUser();
		// Up navigation applies unless this is the logged-in user's own profile: when nobody is
		// logged in, the user is not loaded yet, or the ids differ.
		return loggedInUser == null || mUser == null || mUser.getId() != loggedInUser.getId();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// From now on getIntent() returns the new intent.
		setIntent(intent);
	}

	/**
	 * reads the user ID passed in the intent extras and fetches the corresponding details to populate the fragments.
	 */
	public void readUserAndLoadFragments(Intent intent, Bundle savedInstanceState, Boolean updateMainFragments) {
		/*
		 * Get user from the extras or get the logged in user from cache and get whether the user is for the logged in user or not.
		 */
		mUserId = intent.getLongExtra(EXTRA_USER_ID, 0);
		// With no id, a username triggers a lookup whose result arrives in onActionCompleted.
		// Without a username, the logged-in user is used, and one must exist.
		if (mUserId == 0) {
			String username = intent.getStringExtra(EXTRA_USER_NAME);
			if (username != null) {
				ApiFactory.getInstance().getUser(username, this);
				// Returns early; setUser runs later from onActionCompleted.
				return;
			} else {
				mUserId = ApiFactory.getInstance().getLoggedInUser().getId();
				mIsLoggedInUser = true;
			}
		}

		mUser = UsersDao.get(mUserId);
		// A cached user is reused only if it already has details; otherwise onUserDetailsReady
		// calls setUser when the fetch completes.
		if (mUser == null || !mUser.hasDetails()) {
			ApiFactory.getInstance().getUserDetails(mUserId, this);
		} else {
			setUser(mUser);
		}
	}

	public void openFollowers() {
		int followers = mUser.getFollowers();
		// The dialog opens only for a positive count, and mUser must already be loaded.
		if (followers > 0) {
			openDialogFragment("UserFollowers", UserFollowersFragment.newInstance(mUser.getId(), followers));
		}
	}

	public void openFollowing() {
		int following = mUser.getFollowing();
		if (following > 0) {
			openDialogFragment("UserFollowing", UserFollowingFragment.newInstance(mUser.getId(), following));
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		if (mUser != null) {
			User loggedInUser = ApiFactory.getInstance().getLoggedInUser();
			if (loggedInUser != null && mUser.getId() == loggedInUser.getId()) {
				setTitle(R.string.action_bar_title_my_profile);
				// save the top level activity
				SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
				e.putString("com.calvorix.last.top.level.activity.class.string", this.getClass().getName());
				e.commit();
			} else {
				setTitle(R.string.action_bar_title_user);
			}
			showOrHideBottomBar();
		}
	}
	
	private void showOrHideBottomBar(){
		// The bar shows only when someone is logged in, the loves tab is current, and the
		// logged-in user's API id equals mUserId.
		mBottomBar.setVisibility((ApiFactory.getInstance().doubleCheckForUserLoggedIn() && mCurrentTab == LOVES_TAB && ApiFactory.getInstance().getLoggedInUser().getApiId() == mUserId) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onError(ApiErrorResponse result) {
		// "Not found" shows a dialog that cannot be cancelled, whose OK closes the activity; any
		// other error shows its message in a toast.
		if (result.isNotFound()) {
			new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.error_profile_not_found_title).setMessage(R.string.error_profile_not_found_message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).show();
		} else {
			Toast.makeText(this, result.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public BaseFragment getCurrentFragment() {
		// Returns the cached fragment, or builds it if this is the first request.
		return (BaseFragment) mPagerAdapter.getItem(mCurrentTab);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean changed = super.onPrepareOptionsMenu(menu);
		// mMenu is null until the menu exists. The refresh item is hidden and disabled only on the
		// about-me tab.
		if (mMenu != null) {
			MenuItem refresh = mMenu.findItem(R.id.menu_refresh);
			if (mCurrentTab == ABOUT_ME_TAB) {
				refresh.setVisible(false).setEnabled(false);
			} else {
				refresh.setVisible(true).setEnabled(true);
			}
		}
		return changed;
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentTab = position;
		// The cast assumes every tab fragment is a ProfileFragment.
		ProfileFragment f = (ProfileFragment) mPagerAdapter.getItem(position);
		f.selectNavigationView();
		// The flag is cleared before reload, so a pending refresh runs once per request.
		if (f.doRefreshOnPageSelected()) {
			f.setDoRefreshOnPageSelected(false);
			f.reload();
		}
		
		// For example, the loves tab is tracked as "ProfileActivity/Loves".
		CalvorixApp.analyticsTrackScreen(this.getClass().getSimpleName() + "/" + getRef(position));
		showOrHideBottomBar();
		// The menu is invalidated so onPrepareOptionsMenu re-applies the refresh item's visibility
		// for the new tab.
		supportInvalidateOptionsMenu();
	}

	private String getRef(int position){
		String s;
		switch (position) {
		case LOVES_TAB:
			s = "Loves";
			break;
		case STORIES_TAB:
			s = "Stories";
			break;
		case ABOUT_ME_TAB:
			s = "AboutMe";
			break;
		default:
			// Unknown positions give an empty suffix, tracked as "ProfileActivity/".
			s = "";
			break;
		}
		
		return s;
	}
	
	public void setUser(User user) {
		// The navigation handler is rebuilt on every call. It and the fragments read the field
		// mUser, not the argument; callers pass mUser.
		UserNavigationHandler h = new UserNavigationHandler(this, mNavigation);
		h.setValues(mUser, mCurrentTab);
		mNavigationHandler = h;
		// The adapter recomputes whether this is the user's own profile and notifies the pager and
		// the indicator, so the tab count and titles update.
		mPagerAdapter.setUser(user);
		// The own profile's tabs exist only from here on, so the pager can now show mCurrentTab,
		// the initial tab included.
		mViewPager.setCurrentItem(mCurrentTab);
		User loggedInUser = ApiFactory.getInstance().getLoggedInUser();
		if (loggedInUser != null && mUser.getId() == loggedInUser.getId()) {
			setActionBarHomeButton();
			setTitle(R.string.action_bar_title_my_profile);
		} else {
			setTitle(R.string.action_bar_title_user);
		}
		for (int x = 0; x < mPagerAdapter.getCount(); x++) {
			BaseFragment fragment = (BaseFragment) mPagerAdapter.getItem(x);
			fragment.setUser(mUser);
		}
		
		// This applies the same rule as onCreate now that the user is known: a saved value wins,
		// and otherwise the user's own profile is switched to private.
		if (savedInstance == null || !savedInstance.containsKey("private")){
			if(loggedInUser != null && mUser.getId() == loggedInUser.getId()){
				mPrivately = true;
			}
		}else{
			mPrivately = savedInstance.getBoolean("private");
		}
		
		setPrivate(mPrivately);
	}

	@Override
	public void onUserDetailsReady(UserDetailsResponse result) {
		// Both API callbacks take the id from the response, so a username lookup also resolves
		// mUserId.
		mUser = result.getUserDetails();
		mUserId = mUser.mId;
		setUser(mUser);
	}

	@Override
	public void onActionCompleted(UserApiResponse result) {
		mUser = result.getUser();
		mUserId = mUser.mId;
		setUser(mUser);
	}
	
	@Override
	public void onClick(View v) {
		// The private button selects private; any other clicked view selects public.
		setPrivate(v.getId() == R.id.btnPrivate);
	}
	
	private void setPrivate(boolean privately) {
		mPrivately = privately;
		// The indicator drawable marks the selected button, and 0 clears the other button's
		// background.
		mBtnPrivate.setBackgroundResource((privately) ? R.drawable.bottom_indicator : 0);                 
		mBtnPublic.setBackgroundResource((privately) ? 0 : R.drawable.bottom_indicator);
		((UserLovesFragment) mPagerAdapter.getItem(LOVES_TAB)).setPrivate(privately);
	}
	
	/**
	 * This is an inner class: it reads and writes the activity's mIsLoggedInUser, mPrivately,
	 * mPagerAdapter and mPagerIndicator, while its own mUser and mUserId shadow the activity's
	 * fields.
	 */
	public class ProfileTabAdapter extends BaseFragmentPagerAdapter {

		private User mUser;
		private long mUserId;

		public ProfileTabAdapter(FragmentManager fm, Activity activity, User user, long userId) {
			super(fm);
			mUser = user;
			// getItem puts this constructor id into each fragment's arguments; setUser below
			// replaces mUser but not this id.
			mUserId = userId;
		}

		public void setUser(User user) {
			mUser = user;

			// update whether this is the user's own profile
			mIsLoggedInUser = false;
			if (CalvorixApiImpl.getInstance().doubleCheckForUserLoggedIn()) {
				if (mUser.getId() == ApiFactory.getInstance().getLoggedInUser().getId()) {
					mIsLoggedInUser = true;
				}
			}
			// mPagerAdapter is this adapter, so this refreshes the pager's tab count.
			mPagerAdapter.notifyDataSetChanged();
			mPagerIndicator.notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment is built once and cached, so its arguments are set only on that first
			// build.
			BaseFragment f = getCache(position);
			if (f == null) {
				if (position == LOVES_TAB) {
					// The loves fragment receives the private flag at creation; later changes
					// reach it through setPrivate.
					f = UserLovesFragment.newInstance(mUserId, mPrivately);
				} else if (position == STORIES_TAB) {
					f = new UserSavedContentFragment();
				} else if (position == ABOUT_ME_TAB) {
					f = new AboutMeFragment();
				}

				// An existing arguments bundle, such as one from newInstance, is extended rather
				// than replaced.
				Bundle extras = f.getArguments();
				if (extras == null) {
					extras = new Bundle();
				}
				extras.putLong(AboutMeFragment.USER_ID, mUserId);
				extras.putSerializable(AboutMeFragment.USER, mUser);
				f.setArguments(extras);
				setCache(position, f);
			}
			return f;
		}

		@Override
		public String getPageTitle(int position) {
			// Positions outside the three tabs get a null title.
			String title = null;
			switch (position) {
			case LOVES_TAB:
				title = getLovesTabString(mUser);
				break;
			case STORIES_TAB:
				title = getStoriesTabString(mUser);
				break;
			case ABOUT_ME_TAB:
				title = CalvorixApp.getStringByRes(R.string.profile_tab_about_me);
				break;
			}
			return title;
		}

		@Override
		public int getCount() {
			// For example, your own profile gives 2 tabs (loves and stories); another user's
			// profile gives only the loves tab.
			return mIsLoggedInUser ? 2 : 1;
		}

	}

}
