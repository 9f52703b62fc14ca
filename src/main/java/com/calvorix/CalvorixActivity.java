/*
 * Hosts the home screen: a two-page ViewPager of ContentFragment feeds with a tab indicator. The
 * indicator and the action bar hide when a list scrolls down, and come back on scroll up, when the
 * drawer opens or after a new intent. On creation it registers the device for GCM push or sends
 * the existing token to the API, sends first launches to the intro, and routes Facebook deep links
 * to item, profile or shop screens. Other Facebook links carry app request ids, which it looks up
 * through the Graph API and then deletes. The selected page lives in mCurrentTab: onPageSelected
 * writes it, and onSaveInstanceState, onResumeFragments and onNewIntent read it back. Every resume
 * also fetches the notification list and stores the unread count.
 */
package com.calvorix;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.api.responses.NotificationResponse;
import com.calvorix.content.ContentFragment;
import com.calvorix.datamodel.CalvorixNotification;
import com.calvorix.intro.IntroActivity;
import com.calvorix.item.ItemDetailActivity;
import com.calvorix.shops.ShopActivity;
import com.calvorix.users.ProfileActivity;
import com.calvorix.utility.ScrollDetectingListView;
import com.google.android.gcm.GCMRegistrar;
import com.tjeannin.apprate.AppRate;

import java.util.List;

import net.simonvt.menudrawer.MenuDrawer;

/**
 * Acts as its own pager listener, notification-list listener and list scroll listener, so page
 * changes, API results and feed scrolling all arrive in this activity.
 */
public class CalvorixActivity extends ContentFragmentActivity implements ViewPager.OnPageChangeListener, CalvorixApi.GenericListener<NotificationResponse>, ScrollDetectingListView.OnListViewScrollListener {

    /**
     * Intent extra with the page index to show; read in onCreate when there is no saved state, and
     * in onResumeFragments and onNewIntent.
     */
    public static final String EXTRA_INITIAL_TAB = "extra.selected.tab.int";
    /**
     * Boolean extra; when true, onNewIntent skips reloading the current fragment.
     */
    public static final String EXTRA_FROM_MENU = "extra.from.menu.boolean";

    private ViewPager mPager;

    private MyAdapter mAdapter;

    /**
     * -1 until the first onPageSelected; onResumeFragments and onNewIntent treat -1 as "no current
     * tab".
     */
    private int mCurrentTab = -1;

    @Override
    public BaseFragment getCurrentFragment() {
        // Goes through the adapter's getItem, which returns the cached fragment for the tab, so
        // mCurrentTab must already hold a valid page (0 or 1).
        return (BaseFragment) mAdapter.getItem(mCurrentTab);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any GCM setup failure is printed and ignored, so the activity still builds its UI.
        try {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            final String regId = GCMRegistrar.getRegistrationId(this);
            // An empty id means the device has no registration yet, so one is started; otherwise
            // the existing id is sent to the API.
            if (regId.equals("")) {
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            } else {
                CalvorixApi api = ApiFactory.getInstance();
                api.updateGcmToken(regId, null, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // finish() only marks the activity to close and does not return, so the layout setup below
        // still runs after the intro is started.
        if (CalvorixApp.isFirstNewLaunch()) {
            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
            finish();
        }

        setContentViewForMenu(R.layout.activity__calvorix);
        setTitle(R.string.action_bar_title_home);

        mAdapter = new MyAdapter(getSupportFragmentManager());

        mPager = (ViewPager) findViewById(R.id.calvorixViewPager);
        mPager.setAdapter(mAdapter);
        // Saved state wins over the intent extra: saved 1 with extra 0 restores 1, and with
        // neither the pager starts on page 0.
        int startTab = 0;
        if (savedInstanceState != null) {
            startTab = savedInstanceState.getInt("mCurrentTab", startTab);
        } else {
            startTab = getIntent().getIntExtra(EXTRA_INITIAL_TAB, startTab);
        }
        configurePageIndicator(mPager, this, startTab);
        // Called by hand so that mCurrentTab, analytics and refresh state are set for the start
        // page before any swipe happens.
        onPageSelected(startTab);

        // true lets a deep link that opens another screen finish this one.
        parseFacebookDeepLinking(getIntent(), true);
        
        // The rating prompt waits for at least 3 days and 5 launches, and is not shown after a
        // crash.
        AppRate apprate = new AppRate(this);
        apprate.setMinDaysUntilPrompt(3)
               .setMinLaunchesUntilPrompt(5)
               .setShowIfAppHasCrashed(false)
               .init();
        
    }

    /**
     * Reads the link's path: /item/<id>, /style/<name> and /shops/<domain> open item detail,
     * profile or shop, passing the second segment as an extra and marking the origin as
     * fromFacebook. Any other path falls through to request_ids handling. shouldfinish is true
     * only from onCreate, so a link that arrives through onNewIntent keeps this activity open.
     */
    private void parseFacebookDeepLinking(Intent intent, boolean shouldfinish) {
        Uri target = intent.getData();

        // Parse Url
        if (target != null) {
            List<String> segments = target.getPathSegments();
            // The first path segment chooses the target screen and the second is its id, so a path
            // without an id opens no screen.
            String type = segments.size() < 2 ? "" : segments.get(0);

            if (type.equals("item")) {
                Intent newIntent = new Intent(this, ItemDetailActivity.class);
                // Below Honeycomb, FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of
                // the target to the front instead of stacking a new one.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                newIntent.putExtra("extra.item.id.string", segments.get(1));
                newIntent.putExtra("com.calvorix.extra.origin.string", "fromFacebook");
                startActivity(newIntent);
                if (shouldfinish) finish();
            } else if (type.equals("style")) {
                Intent newIntent = new Intent(this, ProfileActivity.class);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                newIntent.putExtra("extra.user.name.string", segments.get(1));
                newIntent.putExtra("com.calvorix.extra.origin.string", "fromFacebook");
                startActivity(newIntent);
                if (shouldfinish) finish();
            } else if (type.equals("shops")) {
                Intent newIntent = new Intent(this, ShopActivity.class);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                newIntent.putExtra("extra.shop.domain.string", segments.get(1));
                newIntent.putExtra("com.calvorix.extra.origin.string", "fromFacebook");
                startActivity(newIntent);
                if (shouldfinish) finish();
            } else {


                // Facebook app requests arrive as a comma-separated request_ids query parameter;
                // for example "12,34" leads to two Graph lookups.
                String requestIdParam = target.getQueryParameter("request_ids");

                if (requestIdParam != null) {
                    // The dialog is shown once, but every request callback dismisses it, so it
                    // closes when the first response comes back.
                    showProgressDialog(getString(R.string.processing_facebook_request));
                    // There can be more than one request id
                    String[] requestIdArray = requestIdParam.split(",");
                    for (String requestId : requestIdArray) {
                    	Log.e("CalvorixActivity:", "Request id: " + requestId); 
                        getRequestData(requestId);
                    }
                }
            }
        }
    }

    /**
     * Handle Facebook request
     */
    private void getRequestData(final String inRequestId) {
        // GETs the request object with the active session. A data string on it is opened as a URL
        // in a browser. The request is deleted only when a graph object came back, and the
        // progress dialog is dismissed whatever the outcome.
        Request requestData = new Request(
                Session.getActiveSession(),
                inRequestId,
                null,
                HttpMethod.GET,
                new Request.Callback() {
                    public void onCompleted(Response response) {
                        FacebookRequestError error = response.getError();
                        if(error != null) {
                        	Log.e("CalvorixActivity:", error.getErrorMessage());
                        }
                        
                        GraphObject go = response.getGraphObject();
                        if(go != null) {
	                        if(go.getProperty("data") != null) {
	                        	// The data property is cast to String and parsed as a URI before
	                        	// it is handed to ACTION_VIEW.
	                        	Uri contestUri = Uri.parse((String)go.getProperty("data"));
	                        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, contestUri);
	                        	startActivity(browserIntent);
	                        } 
	                        
	                        // Finished collecting all request data, delete the request
	                        deleteRequest(inRequestId);
	                        Log.e("CalvorixActivity:", go.toString());
                        }
                        dismissProgressDialog();
                    }
                }
                );
            Request.executeBatchAsync(requestData);
    }
    
    /**
     * Delete the Facebook request
     */
    private void deleteRequest(final String inRequestId) {
        // Issues a DELETE on the same request id with the active session; the outcome is only
        // logged.
        Request requestData = new Request(
                Session.getActiveSession(),
                inRequestId,
                null,
                HttpMethod.DELETE,
                new Request.Callback() {
                    public void onCompleted(Response response) {
                        if(response.getError() != null) {
                            Log.e("CalvorixApp:", "Error deleting request: " + response.getError().getErrorMessage());
                        } else {
                            Log.e("CalvorixApp:", "Request deleted: " + inRequestId);
                        }
                    }
                }
                );
            Request.executeBatchAsync(requestData);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with deactivateApp in onPause for Facebook app-event tracking.
        AppEventsLogger.activateApp(this);

        // Save this as the last top level activity opened
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Records this class name as the last top-level activity; commit writes synchronously.
        editor.putString("com.calvorix.last.top.level.activity.class.string", this.getClass().getName());
        editor.commit();

        setMenuActiveView(R.id.menuHome);
        showHeader();
        // Requests the first page (0) of notifications; the result lands in onActionCompleted or
        // onError.
        ApiFactory.getInstance().getNotificationList(0, null, false, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        int startTab = -1;
        // The intent extra takes priority; without it the current tab is selected again, so coming
        // back re-runs onPageSelected and resets the pager page. Nothing is selected when both are
        // -1 or no adapter exists.
        startTab = getIntent().getIntExtra(EXTRA_INITIAL_TAB, -1);
        // If no tab extra is set, keep current tab
        if (startTab == -1 && mCurrentTab != -1) {
            startTab = mCurrentTab;
        }
        if (startTab != -1 && mAdapter != null) {
            onPageSelected(startTab);
            mPager.setCurrentItem(startTab);
        }

        // Keeps the refresh action in step with the current fragment, which needs mCurrentTab to
        // be valid here.
        setCurrentlyRefreshable(((ContentFragment) getCurrentFragment()).isCurrentlyRefreshable());

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseFacebookDeepLinking(intent, false);
        // The extra falls back to mCurrentTab, so without it the current tab is rebuilt. Any tab
        // other than -1 gets a new adapter and a reconfigured indicator; -1 (no extra and no tab
        // yet) selects page 0 on the existing adapter.
        int startTab = intent.getIntExtra(EXTRA_INITIAL_TAB, mCurrentTab);
        if (startTab != -1) {
            // Recreate the adapter for the selected tab
            mAdapter = new MyAdapter(getSupportFragmentManager());
            mPager.setAdapter(mAdapter);
            configurePageIndicator(mPager, this, startTab);
            onPageSelected(startTab);
        } else {
            startTab = 0;
            onPageSelected(startTab);
        }
        mPager.setCurrentItem(startTab);

        // Don't reload if the intent comes from the menu
        if (!intent.hasExtra(CalvorixActivity.EXTRA_FROM_MENU) || !intent.getBooleanExtra(CalvorixActivity.EXTRA_FROM_MENU, false)) {
            getCurrentFragment().reload();
        }
        // Shows the header 500 ms later through the indicator's message queue.
        indicator.postDelayed(new Runnable() {
            public void run() {
                showHeader();
            }
        }, 500);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // An OK result for request code 1 is consumed here without reaching the superclass; every
        // other result is passed on.
        if (requestCode != 1 || resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate under the same key.
        outState.putInt("mCurrentTab", mCurrentTab);
        super.onSaveInstanceState(outState);
    }


    /**
     * Two-page adapter: getItem builds each fragment with ContentFragment.newInstance(position) on
     * first use and stores it in the base adapter's cache, so later calls for that position return
     * the same instance.
     */
    public class MyAdapter extends BaseFragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment f = getCache(position);
            if (f == null) {
                f = ContentFragment.newInstance(position);
                setCache(position, f);
            }
            return f;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public String getPageTitle(int position) {
            // Page titles come from ContentFragment by position.
            return ContentFragment.getTitle(getBaseContext(), position);
        }

    }

    @Override
    public void onLoginCompleted(boolean succeeded, String message) {
        dismissProgressDialog();
        startActivity(new Intent(this, CalvorixActivity.class));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onPageSelected(final int position) {
        CalvorixApp.analyticsTrackScreen(getClass().getSimpleName() + "/" + ContentFragment.getRef(position));
        boolean isNewPagePosition = mCurrentTab != position;
        mCurrentTab = position;
        ContentFragment currentFragment = (ContentFragment) getCurrentFragment();

        if (mCurrentTab == ContentFragment.CONTENT_FOLLOWING) {
            currentFragment.unblockApiCall(isNewPagePosition);
        }
        setCurrentlyRefreshable(currentFragment.isCurrentlyRefreshable());
        if (currentFragment.doRefreshOnPageSelected()) {
            currentFragment.setDoRefreshOnPageSelected(false);
            currentFragment.reload();
        }
    }

    @Override
    public void onPageScrollStateChanged(int status) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean retValue = super.onPrepareOptionsMenu(menu);

        // When the menu exists, the refresh action is always made visible and enabled on this
        // screen.
        if (mMenu != null) {
            MenuItem refresh = mMenu.findItem(R.id.menu_refresh);
            refresh.setVisible(true).setEnabled(true);
        }
        return retValue;
    }

    private void openLongpressExplanation() {

    }

    @Override
    public void onError(ApiErrorResponse result) {
    }

    /**
     * Counts the unread notifications in the response and stores the total. For example, three
     * notifications with two unread saves 2, and an empty list saves 0.
     */
    @Override
    public void onActionCompleted(NotificationResponse result) {
        int unreadCount = 0;
        List<CalvorixNotification> notifications = result.getNotifications();
        for (CalvorixNotification notification : notifications) {
            if (notification.isUnread()) {
                unreadCount++;
            }
        }
        CalvorixApp.saveUnreadNotifications(getBaseContext(), unreadCount);
    }

    @Override
    public void onListViewScrollUp(int scrollPosition, int distanceScrolledPx) {
        // Scrolling a list up brings back the action bar and indicator; scrolling down hides them.
        showHeader();
    }

    @Override
    public void onListViewScrollDown(int scrollPosition, int distanceScrolledPx) {
        hideHeader();

    }

    @Override
    protected boolean hideLookPagerOverlayIfVisible() {
        // Brings the indicator back while the overlay is open, then lets the base class start
        // closing it.
        if (isLookPagerOverlayVisible()) {
            setIndicatorVisibility(true);
        }
        return super.hideLookPagerOverlayIfVisible();
    }



    @SuppressLint("NewApi")
    private void showHeader() {
        if (!getSupportActionBar().isShowing()) {
            getSupportActionBar().show();
            setIndicatorVisibility(true);
        }
    }

    @SuppressLint("NewApi")
    private void hideHeader() {
        if (getSupportActionBar().isShowing()) {
            getSupportActionBar().hide();
            setIndicatorVisibility(false);
        }
    }

    /**
     * Below Honeycomb the indicator switches between VISIBLE and GONE. From Honeycomb on it slides
     * with an ObjectAnimator: back to 0 to show, or up by its own height plus the action bar
     * height to hide (48 + 56 px gives -104).
     */
    private void setIndicatorVisibility(boolean visibile) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            indicator.setVisibility(visibile ? View.VISIBLE : View.GONE);
        } else {
            if (visibile) {
                ObjectAnimator.ofFloat(indicator, "translationY", 0).start();
            } else {
                ObjectAnimator.ofFloat(indicator, "translationY", -indicator.getHeight() - getSupportActionBar().getHeight()).start();
            }
        }
    }

    @Override
    public void onDrawerStateChange(int oldState, int newState) {
        // Only a change into the open drawer state brings the header back; other transitions are
        // ignored.
        if (newState != oldState) {
            if (newState == MenuDrawer.STATE_OPEN) {
                showHeader();
            }
        }
    }


}
