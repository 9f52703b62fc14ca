/*
 * Shows the logged-in user's profile settings as one flat preference list with category headers,
 * inside a side drawer menu, and posts each change to the settings endpoint. onPostCreate builds
 * the list and asks the API for user details. onUserDetailsReady fills the preferences and then
 * attaches the change listener. Each edited value or picked image goes through saveSettings, which
 * posts the whole form; on success it clears the user cache, marks the user dirty and reloads
 * details, and that reload broadcasts ACTION_SETTINGS_SAVED and redraws the drawer. Broadcast
 * receivers keep the drawer and notification badge current, and a Facebook session helper follows
 * the activity lifecycle.
 */
package com.calvorix.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.calvorix.CommunityActivity;
import com.calvorix.CalvorixActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.SignUpManuallyActivity;
import com.calvorix.about.AboutWebActivity;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.api.responses.UserDetailsResponse;
import com.calvorix.content.ContentFragment;
import com.calvorix.datamodel.User;
import com.calvorix.datamodel.UserDetails;
import com.calvorix.feed.FeedFragment;
import com.calvorix.notifications.NotificationsActivity;
import com.calvorix.people.PeopleActivity;
import com.calvorix.settings.preferences.CustomPreferenceCategory;
import com.calvorix.settings.preferences.DatePreference;
import com.calvorix.settings.preferences.ImagePreference;
import com.calvorix.shops.ShopsActivity;
import com.calvorix.users.ProfileActivity;
import com.calvorix.utility.FontUtils;
import com.calvorix.utility.ResizableImageURI;
import com.calvorix.utility.TypefaceSpan;
import com.google.analytics.tracking.android.EasyTracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

/**
 * Settings screen showing the user's profile settings as a single list, with
 * category headers between the sections, and the navigation drawer menu.
 */
public class NativeSettingsActivity extends SherlockPreferenceActivity implements CalvorixApi.UserListener,
    CalvorixApi.LoginListener {

  /**
   * Intent actions for app-wide broadcasts. This class registers for the login and
   * unread-notification actions and sends ACTION_SETTINGS_SAVED once a saved profile has been
   * reloaded.
   */
  public static final String ACTION_LOGIN_STATUS_CHANGE = "com.calvorix.login.status.change";
  public static final String ACTION_UNREAD_NOTIFICATIONS_CHANGE = "com.calvorix.notification.unread.change";
  public static final String ACTION_FOLLOWERS_CHANGE = "com.calvorix.num.followers.change";
  public static final String ACTION_SHOP_FOLLOWERS_CHANGE = "com.calvorix.num.shopfollowers.change";
  public static final String ACTION_SETTINGS_SAVED = "com.calvorix.settings.saved";

  // used to indicate items to display in navigation drawer
  protected BroadcastReceiver mLoginReceiver;
  /**
   * On ACTION_UNREAD_NOTIFICATIONS_CHANGE it refreshes the action bar logo and the drawer badge.
   * Like mLoginReceiver, it is registered in onCreate and unregistered in onDestroy.
   */
  private BroadcastReceiver mNotificationsChangedReceiver;

  //Used to make sure we reload user data after user changes settings
  boolean mDirtyUser = false;

  /**
   * Request codes for the image chooser. onActivityResult maps them back to the preference key
   * "image" or "header_image".
   */
  private static final int PICK_IMAGE = 3;
  private static final int PICK_IMAGE_HEADER = 4;
  /**
   * Preference key of the image being changed, either "image" or "header_image". The click
   * listeners set it, and openImageIntent uses it to choose the request code. onActivityResult
   * sets it again from the request code, so the key is right even if this field was not kept while
   * the chooser was open.
   */
  private String mCurrentImageType;
  /**
   * Bitmap decoded from the picked image. It is compressed to a file and recycled right after.
   */
  private Bitmap image;
  /**
   * File the camera apps are told to write to. It survives recreation through onSaveInstanceState
   * and onCreate, because a camera result may come back with no intent to locate the photo.
   */
  private Uri mOutputFileUri;

  protected static final String LAST_TOP_LEVEL_ACTIVITY = "com.calvorix.last.top.level.activity.class.string";
  /**
   * Request code given to the Facebook publish permission request in acceptPermissions.
   */
  private static final int REAUTH_ACTIVITY_CODE = 4;

  /**
   * A preference value change listener that updates the preference's summary to
   * reflect its new value.
   */
  private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
      // Every value is turned into text for the summary. saveSettings later splits this same text
      // on "-" when the key is date_of_birth.
      String stringValue = value.toString();

      if (preference instanceof ListPreference) {
        // For list preferences, look up the correct display value in the
        // preference's 'entries' list
        ListPreference listPreference = (ListPreference) preference;
        // findIndexOfValue returns -1 when the value is not among the entry values, and the
        // summary is then cleared rather than showing the raw code. For example, value "2" found
        // at index 1 shows the label at entries[1].
        int index = listPreference.findIndexOfValue(stringValue);
        preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

      } else {
        // For all other preferences, set the summary to the value's
        // simple string representation.
        preference.setSummary(stringValue);
      }

      // The listener runs before the preference stores its new value, so the form that
      // saveSettings reads still holds the old value. Passing the key and the new value lets
      // saveSettings overwrite that one field. Returning true lets the preference keep the change.
      saveSettings(preference.getKey(), value);

      return true;
    }
  };

  @Override
  public void onCreate(Bundle savedInstance) {
    super.onCreate(savedInstance);
    //Override ActionBar display options
    ActionBar actionBar = getSherlock().getActionBar();
    // The home button is enabled and shown as up. Its tap reaches onOptionsItemSelected, which
    // toggles the drawer.
    actionBar.setDisplayUseLogoEnabled(true);
    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);

    //Make all titles in custom font
    SpannableString s = new SpannableString(getTitle().toString().toUpperCase(Locale.ENGLISH));
    // The title is upper-cased with a fixed English locale, so the result does not depend on the
    // device language. The font span then covers the whole string, from 0 to its length.
    s.setSpan(new TypefaceSpan(this, Typeface.createFromAsset(getAssets(), "fonts/DINCompPro-CondBold.ttf")), 0,
        s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    actionBar.setTitle(s);

    //Check for unread notifications
    updateNotificationCounters();

    //Setup receiver in order to redraw menu on login
    mLoginReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        updateDrawerMenu();
      }
    };

    //Receiver for updating the number of notifications when the notifications activity finishes
    //pulling in the new notifications.
    mNotificationsChangedReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        updateNotificationCounters();
      }
    };

    // Both receivers stay registered for the activity's whole life, including while it is paused,
    // until onDestroy unregisters them.
    if (mLoginReceiver != null) {
      this.registerReceiver(mLoginReceiver, new IntentFilter(ACTION_LOGIN_STATUS_CHANGE));
      }
    if (mNotificationsChangedReceiver != null) {
      this.registerReceiver(mNotificationsChangedReceiver, new IntentFilter(ACTION_UNREAD_NOTIFICATIONS_CHANGE));
    }

    // The Facebook lifecycle helper reports session changes to onSessionStateChange. It must
    // receive the activity's lifecycle calls, which onPause, onResume, onSaveInstanceState and
    // onDestroy forward to it.
    Session.StatusCallback callback = new DefaultSessionStatusCallback();
    uiHelper = new UiLifecycleHelper(this, callback);
    uiHelper.onCreate(savedInstance);

    // The drawer is built around the settings layout first. The drawer itself then becomes the
    // whole content view.
    setContentViewForMenu(R.layout.activity__settings);
    setContentView(mDrawer);
    setTitle(R.string.action_bar_title_settings);

    // Restores the camera output file, so a photo taken while this activity was destroyed can
    // still be read in onActivityResult.
    if (savedInstance != null) {
      String uri = savedInstance.getString("outputFileUri");
      if (uri != null) {
        mOutputFileUri = Uri.parse(uri);
      }
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Custom fonts are applied once the views exist. The loading dialog is closed later by
    // displayUserDetails or onError.
    FontUtils.setCustomFont(this, (ViewGroup) getWindow().getDecorView());
    //Loading dialog, hidden once the user details are displayed
    settingsDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);

    // A logged-in user is needed here, because loadData reads this user's id.
    mUser = ApiFactory.getInstance().getLoggedInUser();
    // The preference list must exist before the details arrive, because displayUserDetails writes
    // into the preference fields found here.
    setupPersonalInfoPreferencesScreen();
    loadData();
  }

  void loadData() {
    // The response comes back to onUserDetailsReady or onError. This runs on create and again
    // after each successful save.
    ApiFactory.getInstance().getUserDetails(mUser.getId(), this);
  }

  /**
   * Latest server copy of the profile. Each onUserDetailsReady replaces it.
   */
  private UserDetails mUserDetails;
  /**
   * Logged-in user read in onPostCreate. Only its id is used.
   */
  private User mUser;

  @SuppressWarnings("deprecation")
  private void setupPersonalInfoPreferencesScreen() {

    //Profileimage section

    PreferenceCategory fakeHeader0 = new CustomPreferenceCategory(this);
    // Four XML sections are added in turn to one screen, each after a custom category header. The
    // preference fields are then looked up by key.
    fakeHeader0.setTitle(R.string.pref_header_profileimg);

    addPreferencesFromResource(R.xml.pref_profileimg);
    // The screen only exists once the first section is added; the order puts the header above it.
    fakeHeader0.setOrder(-1);
    getPreferenceScreen().addPreference(fakeHeader0);

    //Personalinfo section
    PreferenceCategory fakeHeader = new CustomPreferenceCategory(this);
    fakeHeader.setTitle(R.string.pref_header_personalinfo);
    // Headers without an explicit order are placed by insertion, so this one sits between the
    // profile image section and the personal info section.
    getPreferenceScreen().addPreference(fakeHeader);

    addPreferencesFromResource(R.xml.pref_personalinfo);

    //Social Links section
    PreferenceCategory fakeHeader2 = new CustomPreferenceCategory(this);
    fakeHeader2.setTitle(R.string.pref_header_othersites);
    getPreferenceScreen().addPreference(fakeHeader2);

    addPreferencesFromResource(R.xml.pref_othersites);

    //Sharing section
    PreferenceCategory fakeHeader4 = new CustomPreferenceCategory(this);
    fakeHeader4.setTitle(R.string.pref_header_sharing);
    getPreferenceScreen().addPreference(fakeHeader4);

    addPreferencesFromResource(R.xml.pref_sharing);

    //Image preferences
    profile_image = (ImagePreference) findPreference("image");
    header_image = (ImagePreference) findPreference("header_image");

    //Bind summaries
    first_name = (EditTextPreference) findPreference("first_name");
    last_name = (EditTextPreference) findPreference("last_name");
    date_of_birth = (DatePreference) findPreference("date_of_birth");
    description = (EditTextPreference) findPreference("about_me");
    gender = (ListPreference) findPreference("gender");
    city = (EditTextPreference) findPreference("city");
    country = (ListPreference) findPreference("country");

    facebook = (EditTextPreference) findPreference("facebook_display_url");
    blog = (EditTextPreference) findPreference("blog_url");
    twitter = (EditTextPreference) findPreference("twitter_username");

    // Its values are the codes "1", "2" and "3", which displayUserDetails derives from the
    // server's open graph text.
    facebook_sharing = (ListPreference) findPreference("facebook_open_graph");

    // Setup notification values
    love_notifications = (ListPreference) findPreference("love");
    follow_notifications = (ListPreference) findPreference("follow");

    //Add onclick listeners
    profile_image.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

      @Override
      public boolean onPreferenceClick(Preference preference) {
        // The key is kept in a field because the chooser result arrives later, in
        // onActivityResult.
        mCurrentImageType = "image";
        openImageIntent();
        return true;
      }
    });

    // The header image preference is optional, so it only gets a click listener when it is
    // present.
    if (header_image != null) {
      header_image.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
          mCurrentImageType = "header_image";
          openImageIntent();
          return true;
        }
      });
    }
  }

  /**
   * Attaches the shared change listener to every preference field. It runs after each details
   * load, and setting the same listener again changes nothing.
   */
  private void bindSummaries() {
    // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
    // their values. When their values change, their summaries are
    // updated to reflect the new value, per the Android Design
    // guidelines.
    bindPreferenceSummaryToValue(profile_image);
    bindPreferenceSummaryToValue(header_image);
    bindPreferenceSummaryToValue(first_name);
    bindPreferenceSummaryToValue(last_name);
    bindPreferenceSummaryToValue(description);
    bindPreferenceSummaryToValue(date_of_birth);
    bindPreferenceSummaryToValue(gender);
    bindPreferenceSummaryToValue(city);
    bindPreferenceSummaryToValue(country);
    bindPreferenceSummaryToValue(twitter);
    bindPreferenceSummaryToValue(blog);
    bindPreferenceSummaryToValue(facebook);
    bindPreferenceSummaryToValue(facebook_sharing);

    // notifications
    bindPreferenceSummaryToValue(love_notifications);
    bindPreferenceSummaryToValue(follow_notifications);
  }

  EditTextPreference first_name;
  EditTextPreference last_name;
  EditTextPreference description;
  ImagePreference profile_image;
  ImagePreference header_image;
  DatePreference date_of_birth;
  ListPreference gender;
  EditTextPreference city;
  ListPreference country;

  //Social links
  EditTextPreference facebook;
  EditTextPreference blog;
  EditTextPreference twitter;
  ListPreference facebook_sharing;

  // notifications
  ListPreference love_notifications;
  ListPreference follow_notifications;

  /**
   * One field holds both the loading dialog and the saving dialog. A new save replaces the
   * reference, and each result path dismisses whichever dialog it holds.
   */
  private ProgressDialog settingsDialog;

  /**
   * Copies mUserDetails into each preference's stored value and summary, attaches the listeners
   * and closes the progress dialog. It does nothing while no details have arrived.
   */
  private void displayUserDetails() {

    if (mUserDetails != null) {
      // Set user detail values

      ResizableImageURI uri = mUserDetails.getProfileImage();
      profile_image.setImage(uri);

      if (header_image != null) {
        ResizableImageURI huri = mUserDetails.getHeaderImage();
        // The header image is set only when the server gives an original URI. Otherwise the
        // preference keeps what it showed before.
        if (huri.mOriginal != null) {
          header_image.setImage(huri);
        }
      }

      first_name.setText(mUserDetails.getFirstName());
      first_name.setSummary(mUserDetails.getFirstName());
      last_name.setText(mUserDetails.getLastName());
      last_name.setSummary(mUserDetails.getLastName());

      date_of_birth.setDate(mUserDetails.getDateOfBirth());

      gender.setValue(mUserDetails.getGender());
      // getEntry gives the label for the value just set. It is null when the server value is not
      // one of the list's values.
      gender.setSummary(gender.getEntry());

      city.setText(mUserDetails.getCity());
      city.setSummary(mUserDetails.getCity());

      country.setValue(mUserDetails.getCountry());
      country.setSummary(country.getEntry());

      if (description != null) {
        description.setText(mUserDetails.getAboutMe());
        description.setSummary(mUserDetails.getAboutMe());
      }

      facebook.setText(mUserDetails.getFacebookDisplayUrl());
      facebook.setSummary(mUserDetails.getFacebookDisplayUrl());

      blog.setText(mUserDetails.getBlogDisplayUrl());
      blog.setSummary(mUserDetails.getBlogDisplayUrl());

      twitter.setText(mUserDetails.getTwitterDisplayUrl());
      twitter.setSummary(mUserDetails.getTwitterDisplayUrl());

      // The server text is mapped to list values: "true" gives "2", "false" gives "3", and
      // anything else, null included, keeps "1".
      String fb_opengraph_option = "1";

      String fbOpengraph = mUserDetails.getFacebookOpenGraph();
      if ("true".equals(fbOpengraph)) {
        fb_opengraph_option = "2";
      }
      if ("false".equals(fbOpengraph)) {
        fb_opengraph_option = "3";
      }

      facebook_sharing.setValue(fb_opengraph_option);
      facebook_sharing.setSummary(facebook_sharing.getEntry());

      // The follow list is updated under the same check as the love list.
      if (love_notifications != null) {
        love_notifications.setValue(mUserDetails.getLoveNotificationSettings());
        love_notifications.setSummary(love_notifications.getEntry());
        follow_notifications.setValue(mUserDetails.getFollowNotificationSettings());
        follow_notifications.setSummary(follow_notifications.getEntry());
      }

      // The listeners are attached only after all the values above are in place.
      bindSummaries();

      // dismiss can throw IllegalArgumentException when the dialog's window is no longer attached,
      // for example after the activity is gone. That exception is ignored.
      try {
        if (settingsDialog != null && settingsDialog.isShowing()) {
          settingsDialog.dismiss();
        }
      }
      catch (IllegalArgumentException e) {
      }

    }
  }

  /**
   * Opens one chooser that combines a gallery pick with every camera app found. Each camera app is
   * told to write into a new file under a "calvorix" folder on external storage.
   */
  private void openImageIntent() {

    // Determine Uri of camera image to save.
    final File root = new File(Environment.getExternalStorageDirectory() + File.separator + "calvorix"
        + File.separator);
    root.mkdirs();
    // The name comes from the current time in milliseconds; at time 1000 it would be img_1000.jpg.
    // Each capture therefore gets a new file.
    final String fname = "img_" + System.currentTimeMillis() + ".jpg";
    final File sdImageMainDirectory = new File(root, fname);
    // This is kept in the field, not a local, because onActivityResult reads the camera photo from
    // here.
    mOutputFileUri = Uri.fromFile(sdImageMainDirectory);

    // Camera.
    final List<Intent> cameraIntents = new ArrayList<Intent>();
    final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
    final PackageManager packageManager = getPackageManager();
    final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
    // One explicit intent is built per camera activity, each carrying EXTRA_OUTPUT, so every
    // camera shows as its own chooser entry.
    for (final ResolveInfo res : listCam) {
      final String packageName = res.activityInfo.packageName;
      final Intent intent = new Intent(captureIntent);
      intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
      intent.setPackage(packageName);
      intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mOutputFileUri);
      cameraIntents.add(intent);
    }

    // Filesystem.
    final Intent galleryIntent = new Intent();
    galleryIntent.setType("image/*");
    galleryIntent.setAction(Intent.ACTION_PICK);

    // Chooser of filesystem options.
    final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

    // Add the camera options.
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));

    // The request code follows the key stored by the click listener, so the result tells which
    // image changed.
    if (mCurrentImageType == "image") {
      startActivityForResult(chooserIntent, PICK_IMAGE);
    }
    if (mCurrentImageType == "header_image") {
      startActivityForResult(chooserIntent, PICK_IMAGE_HEADER);
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 with success ends this screen with RESULT_OK. A successful image pick is
    // instead copied to a private JPEG and saved.
    if (requestCode == 1) {
      if (resultCode == Activity.RESULT_OK) {
        setResult(Activity.RESULT_OK);
        finish();
      }
    } else if (resultCode == RESULT_OK
        && (requestCode == PICK_IMAGE || requestCode == PICK_IMAGE_HEADER)) {

      if (requestCode == PICK_IMAGE) {
        mCurrentImageType = "image";
      }
      if (requestCode == PICK_IMAGE_HEADER) {
        mCurrentImageType = "header_image";
      }

      ImagePreference preference = (ImagePreference) findPreference(mCurrentImageType);

      // A null intent, or one whose action is the camera capture action, counts as a camera
      // result, and the photo is read from mOutputFileUri. An intent with no action counts as a
      // gallery pick, and its URI comes from getData.
      final boolean isCamera;
      if (data == null) {
        isCamera = true;
      } else {
        final String action = data.getAction();
        if (action == null) {
          isCamera = false;
        } else {
          isCamera = action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        }
      }

      Uri selectedImageUri;
      if (isCamera) {
        selectedImageUri = mOutputFileUri;

      } else {
        selectedImageUri = data == null ? null : data.getData();
      }
      try {
        // The image is decoded in full and re-encoded as JPEG at quality 80 into tmpProfile.jpg in
        // app storage. Each pick overwrites this same file. The bitmap is recycled once it is
        // written.
        image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
        File file = new File(getApplication().getFilesDir(), "tmpProfile.jpg");
        if (!file.exists()) {
          file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file);
        image.compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        image.recycle();
        // Set image resource here after picking a camera or gallery image

        preference.setImage(file);
        saveSettings(mCurrentImageType, file);
      } catch (OutOfMemoryError e) {
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

    }

  }

  /**
   * Save settings to api
   * 
   * @param key the preference key that changed
   * @param value the new value of that preference
   */
  public void saveSettings(String key, Object value) {

    // Each save shows a blocking dialog. It stays until the reload reaches displayUserDetails, or
    // until the failure handler or onError closes it.
    settingsDialog = ProgressDialog.show(this, "", "Saving. Please wait...", true);

    String url = ApiFactory.getInstance().getSettingsUrl();
    // Every save posts the full form read from the preferences. The changed key is then
    // overwritten below, because the preference does not yet hold its new value.
    RequestParams params = new RequestParams();

    //Gather all info
    params.put("first_name", first_name.getText());
    params.put("last_name", last_name.getText());

    final Calendar date = date_of_birth.getDate();
    // Calendar months are zero-based, so the month is sent plus one: March is 2 and goes out as
    // "3".
    params.put("date_of_birth_month", "" + (date.get(Calendar.MONTH) + 1));
    params.put("date_of_birth_day", "" + date.get(Calendar.DAY_OF_MONTH));
    params.put("date_of_birth_year", "" + date.get(Calendar.YEAR));
    params.put("gender", gender.getValue());
    params.put("city", city.getText());
    params.put("country", country.getValue());
    if (description != null)
      params.put("about_me", description.getText());
    params.put("twitter_username", twitter.getText());
    params.put("blog_url", blog.getText());
    params.put("facebook_display_url", facebook.getText());
    params.put("facebook_open_graph", facebook_sharing.getValue());

    // Add email notification settings
    if (love_notifications != null) {
      params.put("love", love_notifications.getValue());
      params.put("follow", follow_notifications.getValue());
    }

    //Change the single parameter
    if (key.equals("date_of_birth")) {
      // The date text is split on "-" into year, month and day. For example, "1990-03-15" replaces
      // the three date fields with "1990", "03" and "15".
      String[] newDateParts = value.toString().split("-");
      params.put("date_of_birth_year", newDateParts[0]);
      params.put("date_of_birth_month", newDateParts[1]);
      params.put("date_of_birth_day", newDateParts[2]);
    } else if (key.equals("image")) {
      try {
        // Image values are the File objects from onActivityResult. RequestParams attaches them as
        // file uploads, and that attach step is what can throw FileNotFoundException.
        params.put("image", (File) value);
      } catch (FileNotFoundException e) {
      }
    } else if (key.equals("header_image")) {
      try {
        params.put("header_image", (File) value);
        // The header is sent with a fixed crop box that starts at 0,0 and is 1024 by 330, plus a
        // type of "header".
        params.put("header_image_crop_x", "0");
        params.put("header_image_crop_y", "0");
        params.put("header_image_crop_width", "1024");
        params.put("header_image_crop_height", "330");
        params.put("type", "header");
      } catch (FileNotFoundException e) {
      }

    } else {
      // Any other key is one of the form's own parameter names, so this replaces the old value
      // read above with the new one. For list preferences, what is sent is the value code, not the
      // label.
      params.put(key, value.toString());
    }

    AsyncHttpClient client = new AsyncHttpClient();
    //Set timeout to 120s.
    client.setTimeout(120000);
    client.post(url, params, new AsyncHttpResponseHandler() {

      @Override
      public void onSuccess(String response) {
        // Clearing the cached user and setting mDirtyUser make the reload in onUserDetailsReady
        // update the logged-in user's picture, broadcast ACTION_SETTINGS_SAVED and redraw the
        // drawer.
        CalvorixApp.clearCurrentUserCache();
        mDirtyUser = true;
        loadData();
      }

      @Override
      public void onFailure(Throwable error, String content) {
        Toast.makeText(getApplicationContext(), "Sorry, something went wrong while saving your profile changes",
            Toast.LENGTH_SHORT).show();
        try {
          if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
          }
        }
        catch (IllegalArgumentException e) {
        }
      }
    });
  }

  /**
   * Binds a preference's summary to its value. More specifically, when the
   * preference's value is changed, its summary (line of text below the
   * preference title) is updated to reflect the value and the settings are
   * saved.
   * 
   * @see #sBindPreferenceSummaryToValueListener
   */
  private void bindPreferenceSummaryToValue(Preference preference) {
    // Set the listener to watch for value changes.
    if (preference != null) {
      // Null preferences, meaning keys missing from the XML, are skipped.
      preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
    }

  }

  @Override
  public void onError(ApiErrorResponse result) {
    // This API error callback closes whichever dialog settingsDialog holds at the time, whether it
    // was opened for loading or for saving.
    try {
      if (settingsDialog != null && settingsDialog.isShowing()) {
        settingsDialog.dismiss();
      }
    }
    catch (IllegalArgumentException e) {
    }

    Toast.makeText(getApplicationContext(), "Sorry, something went wrong while loading your profile",
        Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onUserDetailsReady(UserDetailsResponse result) {
    // This runs for the first load and for the reload after each save. Only the reload, marked by
    // mDirtyUser, copies the new profile picture URL to the logged-in user, clears the flag,
    // broadcasts and redraws the drawer so it shows the new picture.
    mUserDetails = result.getUserDetails();
    displayUserDetails();
    if (mDirtyUser) {
      User user = ApiFactory.getInstance().getLoggedInUser();
      user.setProfilePicUrl(mUserDetails.getProfilePicUrl());
      mDirtyUser = false;

      //Send broadcast
      Intent settingsSave = new Intent();
      settingsSave.setAction(ACTION_SETTINGS_SAVED);
      getApplicationContext().sendBroadcast(settingsSave);
      updateDrawerMenu();
    }
  }

  /**
   * Forwards each Facebook session state change to onSessionStateChange.
   */
  private class DefaultSessionStatusCallback implements Session.StatusCallback {
    @Override
    public void call(Session session, SessionState state, Exception exception) {
      onSessionStateChange(session, state, exception);
    }
  }

  public void onSessionStateChange(Session session, SessionState state, Exception exception) {
    // When the session opens and no app user is logged in, it logs in with the session's token.
    // The result reaches onLoginCompleted, which closes mProgress and finishes this activity on
    // success.
    if (state.isOpened()) {
      if (ApiFactory.getInstance().getLoggedInUser() == null) {
        showProgressDialog(getString(R.string.logging_with_facebook_progress));
        CalvorixApi api = ApiFactory.getInstance();
        api.loginFacebook(getAccessToken(), this);
      }
    }
  }

  protected void showProgressDialog(CharSequence message) {
    // This progress dialog is separate from settingsDialog and belongs to the Facebook login only.
    mProgress = new ProgressDialog(this);
    mProgress.setTitle(null);
    mProgress.setMessage(message);
    mProgress.setIndeterminate(true);
    mProgress.show();
  }

  protected final String getAccessToken() {
    final Session currentSession = Session.getActiveSession();
    // Returns null when there is no active session.
    return currentSession != null ? currentSession.getAccessToken() : null;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The key "outputFileUri" must match the one onCreate reads back.
    if (mOutputFileUri != null) {
      outState.putString("outputFileUri", mOutputFileUri.toString());
    }
    super.onSaveInstanceState(outState);
    uiHelper.onSaveInstanceState(outState);
  }

  protected void updateNotificationCounters() {
    // Swaps the logo for the marked version when unread notifications exist, and updates the
    // drawer badge. onCreate calls this before the drawer exists, which is why mDrawer is checked
    // for null.
    int numNotifications = CalvorixApp.getUnreadNotifications(this);
    ActionBar actionBar = getSupportActionBar();
    //	Toggle logo icon when unread notifications are available
    if (numNotifications > 0) {
      actionBar.setLogo(R.drawable.ic_launcher_note);
    } else {
      actionBar.setLogo(R.drawable.ic_ab_logo);
    }

    // Show on navigation drawer
    if (mDrawer != null) {
      updateDrawerNotificationCounter(numNotifications);
    }
  }

  private void updateDrawerNotificationCounter(int numNotifications) {
    // Hides the badge at zero and otherwise shows the count, so 3 shows "3". The badge view may be
    // missing from the current menu layout, which is why it is null-checked.
    TextView notificationView = (TextView) mDrawer.findViewById(R.id.menuNotificationsCount);
    if (notificationView != null) {
      if (numNotifications == 0) {
        notificationView.setVisibility(View.INVISIBLE);
      } else {
        notificationView.setVisibility(View.VISIBLE);
        notificationView.setText(String.valueOf(numNotifications));
      }
    }
  }

  /**
   * Drawer menu onClick listener.
   * 
   * @param id the id of the clicked menu item
   */
  public void onDrawerMenuClicked(int id) {

    // animate the menu closing (unless it's an overlay)
    if (id != R.id.menuLogin) {
      mDrawer.closeMenu();
    }
    // select the menu id and get ready to open it
    switch (id) {

      case R.id.menuProfile:
        // Open profile page
        Intent profileIntent = new Intent(this, ProfileActivity.class);
        // A logged-in user is needed here. The profile item gets its click listener only in the
        // logged-in menu.
        long loggedInId = ApiFactory.getInstance().getLoggedInUser().getId();
        profileIntent.putExtra("extra.user.id.long", loggedInId);
        startActivity(profileIntent);
        break;

      case R.id.menuHome:
      case R.id.menuMyStoryFeed:
        //Open home screen
        int hometabItem = 0;
        // Home maps to CONTENT_ALL and my story feed to CONTENT_FOLLOWING. The outer cases let
        // only these two ids reach this switch, so the 0 default is always replaced.
        switch (id) {
          case R.id.menuHome:
            hometabItem = ContentFragment.CONTENT_ALL;
            break;
          case R.id.menuMyStoryFeed:
            hometabItem = ContentFragment.CONTENT_FOLLOWING;
            break;
        }
        Bundle extras = new Bundle();
        extras.putInt("extra.selected.tab.int", hometabItem);
        extras.putBoolean("extra.from.menu.boolean", true);
        openIfNotHere(CalvorixActivity.class, extras);
        break;
      case R.id.menuPopular:
      case R.id.menuFeed:
        //Open popular feeds
        int tabItem = 0;

        // Popular maps to POPULAR and feed to LOVES_I_FOLLOW. Only these two ids reach this
        // switch.
        switch (id) {
          case R.id.menuPopular:
            tabItem = FeedFragment.POPULAR;
            break;
          case R.id.menuFeed:
            tabItem = FeedFragment.LOVES_I_FOLLOW;
            break;
        }
        Bundle data = new Bundle();
        data.putInt("extra.selected.tab.int", tabItem);
        openIfNotHere(CommunityActivity.class, data);
        break;
      case R.id.menuSettings:
        // The target is this class, so openIfNotHere does nothing and only the menu close above
        // takes effect.
        openIfNotHere(NativeSettingsActivity.class);
        break;
      case R.id.menuAbout:
        openIfNotHere(AboutWebActivity.class);
        break;
      // Logout app
      case R.id.menuLogout:
        //Confirmation dialog
        askforLogoutConfirmation();
        break;
      case R.id.menuPeople:
        openIfNotHere(PeopleActivity.class);
        break;
      case R.id.menuShops:
        openIfNotHere(ShopsActivity.class);
        break;
      case R.id.menuNotifications:
        openIfNotHere(NotificationsActivity.class);
        break;
      case R.id.menuLogin:
        openIfNotHere(SignUpManuallyActivity.class);
        // Replaces the default transition with a slide-in for the login screen.
        this.overridePendingTransition(R.animator.slide_in, R.animator.stay);
        break;
    }
  }

  private void openIfNotHere(Class<? extends Activity> targetClass) {
    openIfNotHere(targetClass, null);
  }

  private void openIfNotHere(Class<? extends Activity> targetClass, Bundle extras) {
    // avoid reloading the same activity on the same menu button
    if (!this.getClass().isAssignableFrom(targetClass)) {
      Log.i("Base", "assignable");
      Intent i = new Intent(NativeSettingsActivity.this, targetClass);
      if (extras != null) {
        i.putExtras(extras);
      }
      startActivity(i);
      finish();
    }
  }

  private void askforLogoutConfirmation() {
    // show dialog
    new AlertDialog.Builder(this).setTitle(R.string.logout_title).setMessage(R.string.logout_text)
        .setPositiveButton(R.string.button_logout_yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Logout runs only on the positive button. The API logs out, the drawer is rebuilt in
            // its logged-out form, and the main activity opens with a tab extra.
            ApiFactory.getInstance().logout();

            //Need to redraw menu
            updateDrawerMenu();
            //Open feeds
            Intent i = new Intent(NativeSettingsActivity.this, CalvorixActivity.class);
            // Tab index 4 is passed to CalvorixActivity after logout.
            i.putExtra("extra.selected.tab.int", 4);
            startActivity(i);
          }
        }).setNegativeButton(R.string.button_logout_no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).create().show();
  }

  /**
   * Created in setContentViewForMenu during onCreate. Code that can run before then has to check
   * it for null, as updateNotificationCounters does.
   */
  protected MenuDrawer mDrawer;
  /**
   * One listener is shared by all menu items, and it forwards the clicked view's id to
   * onDrawerMenuClicked.
   */
  private MenuListener mMenuListener;

  public class MenuListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      onDrawerMenuClicked(v.getId());
    }
  }

  @Override
  public final void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
  }

  /**
   * Helper method which applies the background drawable residing within a
   * resource to a view within the drawer menu. Calvorix's menu has one of
   * its elements constantly selected. This method is called as a convenience
   * for customizing the asset.
   * 
   * @param resId the id of the menu element to mark as selected
   */
  @SuppressLint("NewApi")
  public void setMenuActiveView(int resId) {
    TextView tv = (TextView) findViewById(resId);
    if (tv != null) {
      Drawable d = getResources().getDrawable(R.drawable.bg_drawer_selected);
      // setBackground exists only from Jelly Bean on, so older versions use setBackgroundDrawable.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        tv.setBackgroundDrawable(d);
      } else {
        tv.setBackground(d);
      }

      FontUtils.setCustomFont(this, tv);
      tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
      // Padding is set after the background, because a new background drawable can change the
      // view's padding. Dimensions are rounded to whole pixels, and the right padding is 0.
      int menuItemPaddingLeft = Math.round(getResources().getDimension(R.dimen.menu_item_padding_left));
      int menuItemPaddingVert = Math.round(getResources().getDimension(R.dimen.menu_item_padding_vert));
      tv.setPadding(menuItemPaddingLeft, menuItemPaddingVert, 0, menuItemPaddingVert);
    }
  }

  public void setContentViewForMenu(int layoutResID) {

    // When the menu_always_visible resource is true, the drawer is static on the left and the up
    // button is turned off. Otherwise the drawer is an overlay with a drop shadow of size 20 and a
    // drawer indicator.
    if (getResources().getBoolean(R.bool.menu_always_visible)) {
      mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.STATIC, Position.LEFT);
      getSupportActionBar().setDisplayHomeAsUpEnabled(false);
      getSupportActionBar().setHomeButtonEnabled(false);
    } else {
      mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY);
      mDrawer.setDropShadowSize(20);
      mDrawer.setDrawerIndicatorEnabled(true);
      mDrawer.setSlideDrawable(R.drawable.ic_drawer);
    }

    // The menu width comes from CalvorixApp.sizePercentage, using the menu's maximum width
    // percentage resource.
    mDrawer.setMenuSize(CalvorixApp.sizePercentage("width", R.integer.menu_max_width_percentage));

    mDrawer.setContentView(layoutResID);
    // The drawer content must be set before updateDrawerMenu fills the menu view.
    updateDrawerMenu();
  }

  /**
   * Update the drawer menu when a user logs in or out.
   */
  private void updateDrawerMenu() {

    // The whole menu view is replaced on each call, so click listeners are attached again to the
    // new views every time.
    mMenuListener = new MenuListener();

    // A logged-in user gets the full menu with picture, name, logout, profile, settings and
    // notifications. Otherwise there is only a login item. Both menus then share the common items
    // below.
    if (ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
      mDrawer.setMenuView(R.layout.ui__menu);

      mDrawer.findViewById(R.id.menuLogout).setOnClickListener(mMenuListener);

      User user = ApiFactory.getInstance().getLoggedInUser();
      CalvorixApp.loadImage("profile", user.getProfileURI(),
          (ImageView) mDrawer.findViewById(R.id.menuProfileImage), true);

      TextView username = (TextView) mDrawer.findViewById(R.id.menuUsername);
      username.setText(user.getDisplayName());

      mDrawer.findViewById(R.id.menuProfile).setOnClickListener(mMenuListener);
      mDrawer.findViewById(R.id.menuSettings).setOnClickListener(mMenuListener);
      mDrawer.findViewById(R.id.menuNotifications).setOnClickListener(mMenuListener);

      //Initial load of notifications
      int numNotifications = CalvorixApp.getUnreadNotifications(this);
      updateDrawerNotificationCounter(numNotifications);

    } else {
      mDrawer.setMenuView(R.layout.ui__menu_logged_out);
      mDrawer.findViewById(R.id.menuLogin).setOnClickListener(mMenuListener);
    }
    // These items must exist in both menu layouts, because they are looked up without null checks.
    mDrawer.findViewById(R.id.menuHome).setOnClickListener(mMenuListener);
    mDrawer.findViewById(R.id.menuMyStoryFeed).setOnClickListener(mMenuListener);
    mDrawer.findViewById(R.id.menuPeople).setOnClickListener(mMenuListener);
    mDrawer.findViewById(R.id.menuShops).setOnClickListener(mMenuListener);
    mDrawer.findViewById(R.id.menuFeed).setOnClickListener(mMenuListener);
    mDrawer.findViewById(R.id.menuPopular).setOnClickListener(mMenuListener);
    mDrawer.findViewById(R.id.menuAbout).setOnClickListener(mMenuListener);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    showOverflowMenu();
    return true;
  }

  protected void showOverflowMenu() {

    //Refresh notification count when menu is opened
    if (ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
      TextView tv = (TextView) mDrawer.findViewById(R.id.menuNotificationsCount);
      int numNotifications = CalvorixApp.getUnreadNotifications(this);
      if (numNotifications == 0) {
        tv.setVisibility(View.INVISIBLE);
      } else {
        tv.setVisibility(View.VISIBLE);
        tv.setText(String.valueOf(numNotifications));
      }
    }

    mDrawer.toggleMenu();
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mDrawer.getWindowToken(), 0);
  }

  @Override
  protected void onDestroy() {
    // The helper's onDestroy follows the activity's own, and the receivers registered in onCreate
    // are removed here.
    super.onDestroy();
    uiHelper.onDestroy();
    if (mLoginReceiver != null) {
      this.unregisterReceiver(mLoginReceiver);
    }
    if (mNotificationsChangedReceiver != null) {
      this.unregisterReceiver(mNotificationsChangedReceiver);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    uiHelper.onPause();
  }

  @Override
  protected void onResume() {
    // On each resume the fonts are reapplied and the settings item is marked as selected in the
    // drawer.
    super.onResume();
    uiHelper.onResume();
    FontUtils.setCustomFont(this, (ViewGroup) getWindow().getDecorView());
    setMenuActiveView(R.id.menuSettings);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {

    // The hardware menu key opens the drawer just as the action bar does. Other keys go to the
    // default handling.
    boolean handled = false;

    // show the menu button when the user presses the assigned key
    if (keyCode == KeyEvent.KEYCODE_MENU) {

      showOverflowMenu();
      handled = true;
    }

    if (handled == false) {

      handled = super.onKeyUp(keyCode, event);
    }
    return handled;
  }

  private ProgressDialog mProgress;

  @Override
  public void onLoginCompleted(boolean success, String message) {
    dismissProgressDialog();
    if (success) {
      finish();
    }
  }

  protected void dismissProgressDialog() {

    try {
      // Any exception from dismiss is swallowed, as in the settingsDialog checks above.
      if (mProgress != null && mProgress.isShowing()) {
        mProgress.dismiss();
      }
    } catch (Exception e) {
    }
  }

  public static final String ORIGIN_NOTIFICATION = "fromNotification";
  public static final String ORIGIN_FACEBOOK = "fromFacebook";
  public static final String ORIGIN_WIDGET = "fromwidget";
  public static final String EXTRA_ORIGIN = "com.calvorix.extra.origin.string";
  /**
   * Shared preference flag set once the user agrees to Facebook sharing. While it is false,
   * maybeShowShareOnFacebookDialog may prompt.
   */
  public static final String PREF_USER_REPLIED_FACEBOOK_SHARING = "com.calvorix.prefs.user.replied.facebook.share.boolean";
  /**
   * Publish permission requested by acceptPermissions. hasPublishActions checks for the same name
   * among the session's permissions.
   */
  private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
  private UiLifecycleHelper uiHelper;

  public void maybeShowShareOnFacebookDialog() {
    // Prompts only when a Facebook session is open, that session lacks publish_actions, and the
    // user has not replied before.
    if (isUserLoggedInFacebook() && !hasPublishActions() && !userHasRepliedToFacebookSharing()) {
      showShareOnFacebookDialog();
    }
  }

  private void showShareOnFacebookDialog() {
    new AlertDialog.Builder(this).setTitle(getString(R.string.share_on_facebook_title))
        .setMessage(getString(R.string.share_on_facebook_message))
        .setPositiveButton(getString(R.string.share_on_facebook_yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            acceptPermissions();
          }
        }).setNegativeButton(getString(R.string.share_on_facebook_no), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            denyPermissions();
          }
        }).create().show();
  }

  protected void acceptPermissions() {
    Session session = Session.getActiveSession();
    if (session != null) {

      // The reply is recorded before the permission request, so the prompt is not shown again.
      // This needs an active session and a facebookOverlayOptions view in the current layout.
      SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
      e.putBoolean(PREF_USER_REPLIED_FACEBOOK_SHARING, true);
      e.commit();

      // hide the social options area until the user comes back
      findViewById(R.id.facebookOverlayOptions).setVisibility(View.GONE);

      Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS)
          .setRequestCode(REAUTH_ACTIVITY_CODE);
      session.requestNewPublishPermissions(newPermissionsRequest);
    }
  }

  protected void denyPermissions() {
    SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
    e.commit();
  }

  private boolean userHasRepliedToFacebookSharing() {
    return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PREF_USER_REPLIED_FACEBOOK_SHARING,
        false);
  }

  private boolean hasPublishActions() {
    Session session = Session.getActiveSession();
    // Scans the active session's granted permissions for publish_actions.
    List<String> permissions = session.getPermissions();
    for (String permission : permissions) {
      if (permission.equals("publish_actions")) {
        return true;
      }
    }
    return false;
  }

  private boolean isUserLoggedInFacebook() {
    // True only when an active session exists and is open.
    return Session.getActiveSession() != null && Session.getActiveSession().isOpened();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Analytics tracking for this activity starts in onStart and stops in onStop.
    EasyTracker.getInstance(this).activityStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
  }
}
