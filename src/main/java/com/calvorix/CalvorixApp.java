/*
 * Serves as the process-wide Application object and as a static toolbox for the rest of the app.
 * onCreate stores the application context in sContext, initializes the API, Crashlytics, Picasso
 * and the analytics tracker, computes the image height cap and bumps a launch counter. Static
 * helpers that read sContext or easyTracker assume onCreate has already run. Small flags and
 * counters live in default SharedPreferences under the key constants, and each has a getter and a
 * committing setter. The rest are screen-size, number-formatting, image-loading and analytics
 * helpers that screens call directly.
 */
package com.calvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.crashlytics.android.Crashlytics;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.CalvorixApiImpl;
import com.calvorix.dao.UsersDao;
import com.calvorix.datamodel.User;
import com.calvorix.utility.DisplayUtility;
import com.calvorix.utility.FontUtils;
import com.calvorix.utility.RoundedTransformation;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CalvorixApp extends Application {

	public static final String       GCM_SENDER_ID                = "YOUR_GCM_SENDER_ID";
	/**
	 * Public so other classes can read the same unread-count key; saveUnreadNotifications writes
	 * it and then broadcasts a change.
	 */
	public static final String       PREF_NUM_UNREAD_NOTIFICATIONS= "com.fashiolistapref.notifications.unread.int";
	private static final String      NUMBER_OF_LAUNCHES           = "com.fashiolistapref.newlaunches.int";
	private static final String      LONGPRESS_EXPLANATION        = "com.fashiolistapref.longpress.explanation.int";
	
	/**
	 * Holds the application context, set once in onCreate and read by the static helpers; it stays
	 * null until then, so calling those helpers earlier fails.
	 */
	private static Context sContext;
	// *** Activity identifiers
	public static final int ACTIVITY_MANUAL_LOGIN = 1;
	public static final int ACTIVITY_FACEBOOK_LOGIN = 2;
	public static final int ACTIVITY_SELECT_LOGIN = 3;
	public static final int ACTIVITY_FACEBOOK_EXTRA_PERMISSIONS = 4;
	public static final int ACTIVITY_ABOUT = 5;
	public static final int ACTIVITY_FLOWINTRO = 6;
	public static final int ACTIVITY_CALVORIX = 7;
	public static final int ACTIVITY_MANUAL_SIGNUP = 8;
	public static final int ACTIVITY_INTRO = 9;

	private static final String      FIRST_LAUNCH       = "first.launch.boolean";
    private static final String      FIRST_NEW_LAUNCH   = "first.new.launch.boolean";
    /**
     * Filled in onCreate with 14 ascending pixel sizes from 35 to 1024, and null before that.
     */
    public static ArrayList<Integer> sEntitySizes       = null;
    /**
     * Pixel cap for image height, recomputed by setMaxHeight at startup and on each configuration
     * change.
     */
    public static int                sImageMaxHeight;

    /**
     * Null until onCreate; only setAnalyticsOrientation checks for that, and the analytics senders
     * below do not.
     */
    private static EasyTracker        easyTracker;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    
        // The display height differs between orientations, so the image cap is recomputed here
        // before screens lay out again.
        CalvorixApp.setMaxHeight(getApplicationContext());
        
        setAnalyticsOrientation(newConfig.orientation);
	}
	
	/**
	 * Stores the orientation as custom dimension 1 on the tracker, so hits sent afterwards carry
	 * it; any value other than landscape or portrait, such as undefined, is sent as unknown.
	 */
	private void setAnalyticsOrientation(int orientation) {
	    if (easyTracker != null) {
	        String orientationString = "unknown";
	        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
	            orientationString = "landscape";
	        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	            orientationString = "portrait";
	        } 
	        easyTracker.set(Fields.customDimension(1), orientationString);
	    }
	}

	
	/**
	 * COMPONENT LIFECYCLE HACKS
	 */
	
    @Override
	public void onCreate() {
    	// Started before super.onCreate so crashes during the rest of startup are reported.
    	Crashlytics.start(this);
    	
    	// Loading AsyncTask on the main thread first makes its static handler bind to the main
    	// looper, so tasks started later from other threads still deliver results on the UI
    	// thread; the exception is ignored.
    	try {
            Class.forName("android.os.AsyncTask");
        } catch(ClassNotFoundException e)  {}

		super.onCreate();
        
        // Prepare the static context
        CalvorixApp.sContext = getApplicationContext();
        
        // Initialize the API
        CalvorixApi api  = ApiFactory.getInstance();
        // Must run before any other API call, because the login check and user lookup below depend
        // on it.
        api.initialize(CalvorixApp.sContext);
        
        // Tags crash reports with the username of a user who is still logged in from a previous
        // run.
        if (api.doubleCheckForUserLoggedIn()) {
            User lastUser = api.getLoggedInUser();
            Crashlytics.setUserName(lastUser.getUsername());
        }
        
        // Build a Picasso instance up front
        Picasso.Builder picassoBuilder = new Picasso.Builder(CalvorixApp.sContext);
        picassoBuilder.build();
        
        // Must be set before setAnalyticsOrientation, which does nothing while the tracker is
        // null.
        easyTracker = EasyTracker.getInstance(sContext);

        setAnalyticsOrientation(this.getResources().getConfiguration().orientation);
        
        CalvorixApp.setMaxHeight(sContext);
        
        // Runs once per process start, so getLaunchCount counts cold starts rather than activity
        // launches.
        incrementLaunchCount();
		
        sEntitySizes = new ArrayList<Integer>();
        sEntitySizes.add(35);
        sEntitySizes.add(50);
        sEntitySizes.add(80);
        sEntitySizes.add(100);
        sEntitySizes.add(126);
        sEntitySizes.add(172);
        sEntitySizes.add(200);
        sEntitySizes.add(250);
        sEntitySizes.add(300);
        sEntitySizes.add(365);
        sEntitySizes.add(500);
        sEntitySizes.add(700);
        sEntitySizes.add(900);
        sEntitySizes.add(1024);
	}
    
    /**
     * Returns 0 until the first onCreate has committed a count, and 1 after the first start.
     */
    public static int getLaunchCount() {
    	return PreferenceManager.getDefaultSharedPreferences(CalvorixApp.sContext)
                .getInt(NUMBER_OF_LAUNCHES, 0);
    }
    
    private void incrementLaunchCount() {
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(CalvorixApp.sContext);
    	int launchCount = sharedPrefs.getInt(NUMBER_OF_LAUNCHES, 0);
    	launchCount++;
    	
		SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putInt(NUMBER_OF_LAUNCHES, launchCount);
        edit.commit();
    }
    
    /**
     * Removes only the cached record of the logged-in user from UsersDao; the result of
     * getLoggedInUser is dereferenced, so a user must be logged in.
     */
    public static void clearCurrentUserCache() {
    	CalvorixApi api =  CalvorixApiImpl.getInstance();
    	Long userId = api.getLoggedInUser().mId;
    	UsersDao.remove(userId);
    }


    /**
     * Reads a fraction resource with base 1, so a value of 60% gives 0.6; on a 1920-pixel-high
     * display the cap becomes (int)(1920 × 0.6) = 1152.
     */
    private static void setMaxHeight(Context context) {
        Display display = DisplayUtility.getDisplay(context);        
        int deviceHeight   = display.getHeight();

        float percentage = context.getResources().getFraction(R.dimen.image_max_height_percentage, 1, 1);
        CalvorixApp.sImageMaxHeight = (int)(deviceHeight * percentage);
    }
    
    

    @Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * APPLICATION UTILITY FUNCTIONS
	 */

	/**
	 * Returns whether it is the first launch of the app
	 * @return	A boolean value containing the needed information
	 */
	public static boolean isFirstLaunch() {
		// Defaults to true when the flag was never written, so a fresh install counts as a first
		// launch until setFirstLaunch(false) is stored.
		return PreferenceManager.getDefaultSharedPreferences(CalvorixApp.sContext).getBoolean(FIRST_LAUNCH, true);
	}
	
	/**
	 * Sets wether it is the first launch or not
	 * @param bool
	 */
	public static void setFirstLaunch(boolean bool) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(CalvorixApp.sContext);
		SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putBoolean(FIRST_LAUNCH, bool);
        edit.commit();
	}
	
    /**
     * Returns whether it is the first launch of the 2nd new app
     * @return  A boolean value containing the needed information
     */
    public static boolean isFirstNewLaunch() {
        // Uses the same scheme as isFirstLaunch with a separate key, so the two flags are cleared
        // independently.
        return PreferenceManager.getDefaultSharedPreferences(CalvorixApp.sContext).getBoolean(FIRST_NEW_LAUNCH, true);
    }
    
    /**
     * Sets wether it is the first launch of the 2nd new app or not
     * @param bool
     */
    public static void setFirstNewLaunch(boolean bool) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(CalvorixApp.sContext);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putBoolean(FIRST_NEW_LAUNCH, bool);
        edit.commit();
    }
    
    /**
     * True only when a user is logged in, the app has started more than once and
     * setLongpress(false) has not been stored; the flag defaults to true, so the explanation shows
     * from the second start on.
     */
    public static boolean showLongpress() {
    	boolean result = false;

    	if (ApiFactory.getInstance().doubleCheckForUserLoggedIn() && CalvorixApp.getLaunchCount() > 1) {
    		result = PreferenceManager.getDefaultSharedPreferences(CalvorixApp.sContext).getBoolean(LONGPRESS_EXPLANATION, true);
    	}

    	return result;
    }
    
    public static void setLongpress(boolean bool) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(CalvorixApp.sContext);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putBoolean(LONGPRESS_EXPLANATION, bool);
        edit.commit();
    }
	
	/**
	 * The login button opens the sign-up screen with request code ACTIVITY_SELECT_LOGIN, so the
	 * result arrives in the given activity's onActivityResult; cancel only closes the dialog.
	 */
	public static void showLoginRequiredDialog(final Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
		.setTitle(R.string.login_required_title)
		.setPositiveButton(R.string.login_required_button_login, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				activity.startActivityForResult(new Intent(activity, SignUpManuallyActivity.class), ACTIVITY_SELECT_LOGIN);
				activity.overridePendingTransition(R.animator.slide_in, R.animator.stay);
			} 
		})
		.setNegativeButton(R.string.login_required_button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			} 
		});
		
		dialog.create().show();
	}
	
	/**
	 * The count is committed synchronously before the broadcast, so receivers that call
	 * getUnreadNotifications on the change action see the new total.
	 */
	public static void saveUnreadNotifications(Context context, int total) {
	    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putInt(PREF_NUM_UNREAD_NOTIFICATIONS, total);
        edit.commit();
        
        Intent unreadChangeIntent = new Intent(); 
        unreadChangeIntent.setAction("com.calvorix.notification.unread.change"); 
        context.sendBroadcast(unreadChangeIntent);
	}
    
    public static int getUnreadNotifications(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_NUM_UNREAD_NOTIFICATIONS, 0);
    }
    
    /*** SCREEN METHODS ****/
    
    public static String getStringByRes(int stringRes) {
    	return CalvorixApp.sContext.getString(stringRes);
    }
    
    /**
     * This method takes Integer resource, and turns it to Int value
     * @param int id
     * @return int
     * @throws NullPointerException
     */
    public static int getIntByRes(int id) {
    	// The argument is a resource id, not a value; the NullPointerException comes from sContext
    	// still being null before onCreate.
    	return sContext.getResources().getInteger(id);
    }
    
    /**
     * Returns pixel width of the screen
     * @return int
     */
    public static int getScreenWidth() {
		return sContext.getResources().getDisplayMetrics().widthPixels;
	}
    
    /**
     * Returns pixel height of the screen
     * @return int
     */
	public static int getScreenHeight() {
		return sContext.getResources().getDisplayMetrics().heightPixels;
	}
	
    /**
     * Returns width or height of the screen 
     * 
     * @param String "width" or "height"
     * @param integer how many % of the screen
     * @return int
     */
	public static int sizePercentage(String direction, int percentage) {
		// percentage is the id of an integer resource that holds a whole percent, so a value of 40
		// with a 1080-pixel width gives (int)(1080 × 0.4) = 432; any direction other than width or
		// height returns 0.
		double percentageFormatted = CalvorixApp.getIntByRes(percentage) * 0.01;
    	if ("width".equals(direction)) {
    		return (int) (CalvorixApp.getScreenWidth() * percentageFormatted);
    	} else if ("height".equals(direction)) {
    		return (int) (CalvorixApp.getScreenHeight() * percentageFormatted);
    	} else {
    		return 0;
    	}
	}

	/**
     * Changes standard system Fonts to custom fonts
     * @param view
     */
	public static void setCustomFont(View view) {
       FontUtils.setCustomFont(CalvorixApp.sContext, view);	
	}
	
	
	/**** 
	 * UTILITY METHODS
	 *****/
	
	// Method for pretty display of numbers
	
    private static String[] suffix = new String[] {"", "k", "m", "b", "t"};
    private static int MAX_LENGTH = 4;
    
    /**
     * Numbers below 10000, including all negatives, are returned as plain digits.
     */
    public static String prettifyNumber(int number) {
    	String r;

        if (number >= 10000) {
            // Engineering notation keeps the exponent a multiple of 3, so its digit divided by 3
            // indexes suffix: E3 gives k, E6 gives m and E9 gives b.
            DecimalFormat df = new DecimalFormat("##0E0");
            r = df.format(number);
            // The exponent is read from the last character only; an int never exceeds E9, so only
            // indices 1 to 3 are reached.
            r = r.replaceAll("E[0-9]", CalvorixApp.suffix[Character.getNumericValue(r.charAt(r.length() - 1)) / 3]);
            // Drops the character before the suffix until the result has at most four characters
            // and no dot sits directly before the suffix: 12.5k becomes 12.k, then 12k.
            while(r.length() > MAX_LENGTH || r.matches("[0-9]+\\.[a-z]")){
                r = r.substring(0, r.length()-2) + r.substring(r.length() - 1);
            }            
        } else {
            r = Integer.toString(number);
        }

        return r;
    }
	
    /**
     * Created lazily and shared by the URI overloads of loadImage; the File overload builds a new
     * one per call.
     */
    static RoundedTransformation mRoundTransformation;
    
    /**
     * Method returns Picasso Singleton Instance
     * 
     * @return Picasso instance
     */
    public static Picasso getPicasso() {
    	return Picasso.with(CalvorixApp.sContext);
    }

    public static RequestManager getGlide() {
        return Glide.with(sContext);
    }
    
    /**
     * Delegates with rounded set to false; the next overload then adds LOW priority.
     */
    public static void loadImage(String context, URI url, ImageView imageview){
    	CalvorixApp.loadImage(context, url, imageview, false);
    }

    public static void loadImage(String context, URI url, ImageView imageview, boolean rounded){
        CalvorixApp.loadImage(context, url, imageview, rounded, Picasso.Priority.LOW);
    }
    
    /**
     * Does nothing when url is null. context only picks the placeholder: content_main, matched
     * without regard to case, gives the content placeholder and anything else gives the generic
     * one; context must be non-null here.
     */
    public static void loadImage(String context, URI url, ImageView imageview, boolean rounded, Picasso.Priority priority) {

    	if(url != null) {                                     
    		
    		RequestCreator rc = getPicasso().load(url.toString())
                                 .placeholder(context.equalsIgnoreCase("content_main") ? R.drawable.item_content_unknown
                                         : R.drawable.item_unknown);
            
            if (rounded) {
            	if (mRoundTransformation == null) {
                    mRoundTransformation = new RoundedTransformation();
                }
            	rc.transform(mRoundTransformation);
            }

            // Every request shares this one tag, so Picasso's tag calls can pause or cancel them
            // as a group.
            rc.tag("imageTag")
                     .priority(priority)
                     .into(imageview);
        }
    	
    }
    
    public static void loadImage(String context, File url, int size, ImageView imageview){
        CalvorixApp.loadImage(context, url, size, imageview, false);
    }
    
    /**
     * Unlike the URI overload, context is compared case-sensitively and may be null; the image is
     * resized to a size by size square and center-cropped.
     */
    public static void loadImage(String context, File url, int size, ImageView imageview, boolean rounded) {
        Drawable placeholder;
        
        if("content_main".equals(context)){
            placeholder = CalvorixApp.sContext.getResources().getDrawable(R.drawable.item_content_unknown);
        } else {
            placeholder = CalvorixApp.sContext.getResources().getDrawable(R.drawable.item_unknown);
        }
        
        RequestCreator rc = getPicasso().load(url).placeholder(placeholder);
        
        // Images larger than 150 pixels bypass Picasso's memory cache.
        if (size > 150) {
        	rc.skipMemoryCache();
        }
        
        if (rounded) {
            rc.transform(new RoundedTransformation());
        }
        
        rc.resize(size, size).centerCrop().into(imageview);
    }
    
    /**
     * Returns the smallest listed size that fits the request, so 300 gives 320 and 121 gives 240;
     * anything above 1024, such as 2000, is capped at 1024.
     */
    public static int getClosestImageSizeForSize(int size) {
    	
        int[] imageSizes = new int[]{120,240,320,480,720,960,1024};
        
        for (int imageSize : imageSizes) {
            if (size <= imageSize) {
                return imageSize;
            }
        }
        
        return imageSizes[imageSizes.length -1];
    }
	
    /* Analytics methods */
    
    /**
     * Method to send screen views to analytics. Screen names should follow this format:
     * ClassName_action(ed)
     * 
     * Example:
     * 		FeedFragment_feed
     * 		FeedFragment_explore
     *      SingleItemActivity_viewed
     *      etc
     * 
     * @param screenName screen name
     */
    public static void analyticsTrackScreen(String screenName) {    
        // &cd is the screen-name field; setting it on the tracker makes this hit and later hits
        // report that screen.
        easyTracker.set("&cd", screenName);
        easyTracker.send(MapBuilder.createAppView().build());
    }
    
    /**
     * Sends an event to analytics.
     *  
     *  The input should follow this pattern:
     *  	category, action, label (all strings in this list)
     *  
     * @param category the event category, such as ui_action
     * @param action the type of action, such as view, list, search, like etc
     * @param label the content/element at which the event took place.
	 */
	public static void analyticsEvent(String category, String action, String label) {
        // The event value is left null; easyTracker must already have been set by onCreate.
        easyTracker.send(MapBuilder.createEvent(category, action, label, null).build());
    }
	
	public static void analyticsUiEvent(String action, String label) {
        analyticsEvent("ui_action", action, label);
    }
    
    public static void analyticsTimer(String timingCategory, String timingVariable, String timingLabel, long timingValue) {
        // createTiming takes the value before the variable and label, so the arguments are
        // reordered here.
        easyTracker.send(MapBuilder.createTiming(timingCategory, timingValue, timingVariable, timingLabel).build());
    }
    
    /**
     * Resolves the theme's actionBarSize to pixels using the given context's display metrics, and
     * returns 0 when the theme does not define it.
     */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }
    
    public static void toast(String s) {
        // Uses the application context, so it can be called without an activity.
        Toast.makeText(sContext, s, Toast.LENGTH_SHORT).show();
    }
}
