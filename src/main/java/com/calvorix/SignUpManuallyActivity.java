/*
 * Runs the manual sign-up screen. The sign-up button, or the keyboard's Done key on the password
 * field, validates the username, email and password locally, then sends a signup request through
 * ApiFactory and swaps the button for a spinning progress image. The API answers through the
 * SignupListener callbacks. On success the activity logs in with the same email and password, and
 * after a successful login it finishes, first either starting CalvorixActivity or updating a
 * stored top-level activity preference. A failed signup, a failed login and an API error all go
 * through onSignupCompleted(false, ...) to bring the form back. The Facebook button hands off to a
 * Facebook LoginButton instead.
 */
package com.calvorix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.facebook.widget.LoginButton;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.utility.AnimUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.simonvt.menudrawer.MenuDrawer;

public class SignUpManuallyActivity extends BaseActivity
        implements View.OnClickListener, CalvorixApi.SignupListener, TextView.OnEditorActionListener {

    public static final String EXTRA_OPEN_FROM_ADD_ITEM = "extra.activity.open_from_add_item.boolean";
    public static final String EXTRA_ACTIVITY_TO_LAUNCH = "extra.activity.to.launch.string"; 

    private EditText mUsername;
    private EditText mEmail;
    private EditText mPassword;
    private boolean mIsOpenFromAddItem;
    
    @Override
    protected boolean forceMenuHidden() {
        return true;
    }
    
    @Override
    public void setContentViewForMenu(int layoutResId) {
        super.setContentViewForMenu(layoutResId);
        
        // disable touch gestures on the menu drawer
        mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);        
    }
    
    @Override
    public void onCreate(Bundle savedInstance) {
        
        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentViewForMenu. The action bar is overlaid on the layout, with
        // no background and an empty title.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getSupportActionBar().setBackgroundDrawable(null);
        setTitle("");

        super.onCreate(savedInstance);
        setContentViewForMenu(R.layout.activity__loginsignup_manually);
        
        setMenuActiveView(R.id.menuLogin);
        // The email field is forced visible because both the signup request and the login that
        // follows read it.
        findViewById(R.id.email).setVisibility(View.VISIBLE);
        // The go-to-login bar is shown and the go-to-signup bar hidden only when the layout has
        // llGotoLogin; without it, both calls are skipped.
        if (findViewById(R.id.llGotoLogin) != null) {
        	findViewById(R.id.llGotoLogin).setVisibility(View.VISIBLE);
        	findViewById(R.id.llGotoSignUp).setVisibility(View.GONE);
        }

        Button buttonFacebook = ((Button)findViewById(R.id.buttonActionFacebook));
        buttonFacebook.setOnClickListener(this);
        buttonFacebook.setText(CalvorixApp.getStringByRes(R.string.sign_up_facebook));
        
        Button button = ((Button)findViewById(R.id.buttonActionManual));
        button.setOnClickListener(this);
        button.setText(CalvorixApp.getStringByRes(R.string.sign_up_caps));

        mUsername = ((EditText) findViewById(R.id.username));
        mEmail = ((EditText) findViewById(R.id.email));
        mPassword = ((EditText) findViewById(R.id.password));
        // Only the password field, the last one, gets the editor listener, so pressing Done there
        // submits the form.
        mPassword.setOnEditorActionListener(this);

        mIsOpenFromAddItem = getIntent().getBooleanExtra(EXTRA_OPEN_FROM_ADD_ITEM, false);
    }
    
    @Override
    protected boolean shouldNavigateUp() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonActionManual)
            performSignup();
        // When a user press on Facebook, we will tell GA and proceed the execution to the Facebook listener.
        else if (v.getId() == R.id.buttonActionFacebook) {
            CalvorixApp.analyticsUiEvent("intro_flow", "facebook_login");
            LoginButton button = ((LoginButton)findViewById(R.id.facebookLoginButton));
            // The email, public_profile and user_friends read permissions are set on each click,
            // before performClick hands control to the Facebook button's own login flow.
            button.setReadPermissions(Arrays.asList("email", "public_profile", "user_friends"));
            button.performClick();
        }
    }

    private void performSignup() {
    	String theUsername = mUsername.getText().toString();
        String theEmail = mEmail.getText().toString();
        String thePassword = mPassword.getText().toString();

        // If any field is empty, nothing is sent and the errors set by areValidSignupParams stay
        // on the fields. Otherwise the button is hidden and the rotating progress image takes its
        // place until onSignupCompleted restores it.
        if (areValidSignupParams(theUsername, theEmail, thePassword)) {
            ApiFactory.getInstance().signup(theUsername, thePassword, theEmail, this);
            findViewById(R.id.buttonActionManual).setVisibility(View.INVISIBLE);
            ImageView iv = ((ImageView)findViewById(R.id.buttonActionManualProgress));
            AnimUtils.startRotateAnimation(this, iv);
            iv.setVisibility(View.VISIBLE);
            
            // also hide the soft keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
        }
    }

    private boolean areValidSignupParams(String theUsername, String theEmail, String thePassword) {
        // All three checks run without returning early, so with username and email both empty,
        // both fields show their error at once. A field holding only spaces passes.
        boolean result = true;

        if (theUsername == null || theUsername.length() == 0) {
            mUsername.setError(getString(R.string.error_username_required));
            result = false;
        }

        if (thePassword == null || thePassword.length() == 0) {
            mPassword.setError(getString(R.string.error_password_required));
            result = false;
        }

        if (theEmail == null || theEmail.length() == 0) {
            mEmail.setError(getString(R.string.error_email_required));
            result = false;
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The home (up) item finishes this screen and returns true; any other item goes to the
        // base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else result = super.onOptionsItemSelected(item);
        return result;
    }

    @Override
    public void onSignupCompleted(boolean success, HashMap<String, ArrayList<String>> errors) {
        // Only one server error is shown: the first message for username, or, when there is none,
        // the first for email; other keys are ignored. With the empty map passed from
        // onLoginCompleted and onError, no field error is set, and only the button and progress
        // image are reset.
        if (!success) {
            if (errors.containsKey("username"))
                mUsername.setError(errors.get("username").get(0));
            else if (errors.containsKey("email"))
                mEmail.setError(errors.get("email").get(0));
            
            findViewById(R.id.buttonActionManual).setVisibility(View.VISIBLE);
            
            findViewById(R.id.buttonActionManualProgress).setVisibility(View.INVISIBLE);
            // Stops the rotation that performSignup started on the progress image.
            findViewById(R.id.buttonActionManualProgress).clearAnimation();
        } else {
            // signup was successful now log the user in
            EditText email = (EditText) findViewById(R.id.email);
            String theEmail = email.getText().toString();
            String thePassword = mPassword.getText().toString();
            // The login uses the text in the email field, not the username, plus the same
            // password; its result arrives in onLoginCompleted.
            ApiFactory.getInstance().login(theEmail, thePassword, this);
        }
    }

    @Override
    public void onLoginCompleted(boolean success, String errors) {
        
        if (success) {
            // RESULT_OK is set before finish, so a caller that started this screen for a result
            // sees the success.
            setResult(RESULT_OK);
            // The target is read as an int with default 0, so CalvorixActivity is started only
            // when the caller passed ACTIVITY_CALVORIX. Otherwise the stored previous top-level
            // activity class name is copied to the last top-level key, falling back to
            // CalvorixActivity's class name when none is stored.
            if (getIntent().getIntExtra(EXTRA_ACTIVITY_TO_LAUNCH, 0) == CalvorixApp.ACTIVITY_CALVORIX) {
                Intent intent = new Intent(this, CalvorixActivity.class);
                startActivity(intent);
            } else {
                SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
                e.putString("com.calvorix.last.top.level.activity.class.string", PreferenceManager.getDefaultSharedPreferences(this).getString("com.calvorix.prev.top.level.activity.class.string", CalvorixActivity.class.getName()));
                // commit writes synchronously, so the preference is stored before finish runs.
                e.commit();
            }
            finish();
        } else {
            // The account exists but its log-in failed: the message is shown and the form comes
            // back, as for a failed signup.
            CalvorixApp.toast(errors);
            onSignupCompleted(false, new HashMap<String, ArrayList<String>>());
        }
    }

    @Override
    public void onError(ApiErrorResponse result) {
        // The base activity handles the error first; then the form is restored with no field
        // errors.
        super.onError(result);
        onSignupCompleted(false, new HashMap<String, ArrayList<String>>());
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is consumed; returning false for other actions leaves them to the
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            performSignup();
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        // Every finish, including the home-button path, requests the stay/slide_out transition.
        super.finish();
        overridePendingTransition(R.animator.stay, R.animator.slide_out);
    }

    public void onBottomBarClicked(View v) {
        Intent intent = new Intent(this, LogInManuallyActivity.class);
        // The launch target is passed on unchanged, so the login screen can decide on the same
        // activity afterwards.
        intent.putExtra(EXTRA_ACTIVITY_TO_LAUNCH,	getIntent().getIntExtra(EXTRA_ACTIVITY_TO_LAUNCH, 0) );
        startActivity(intent);
        finish();
        // Called after finish, so the flip pair is the last transition requested when switching to
        // the login screen.
        overridePendingTransition(R.animator.flip_in, R.animator.flip_out);
    }
}
