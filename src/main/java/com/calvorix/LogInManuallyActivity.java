/*
 * Drives the manual log-in screen: it checks that username and password are filled in, calls the
 * API's login with itself as listener, and swaps the login button for a spinning progress image
 * while the request runs. The listener callbacks either restore the button and show a dialog or,
 * on success, broadcast LoginActivity.ACTION_LOGIN, return RESULT_OK and finish. After a
 * successful login, EXTRA_ACTIVITY_TO_LAUNCH decides the next screen: either CalvorixActivity is
 * started, or the top-level screen recorded before LoginActivity is written back as the last one.
 * The same layout also offers Facebook login, a forgot-password link and a switch to sign-up.
 */
package com.calvorix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.facebook.widget.LoginButton;
import com.calvorix.api.ApiFactory;
import com.calvorix.api.CalvorixApi;
import com.calvorix.api.responses.ApiErrorResponse;
import com.calvorix.utility.AnimUtils;

import java.util.Arrays;

public class LogInManuallyActivity extends BaseActivity implements View.OnClickListener, CalvorixApi.LoginListener, TextView.OnEditorActionListener {
	
	private EditText mUsername;
	private EditText mPassword;
	
	/**
	 * Holds a request-code value naming where to go after success; only ACTIVITY_CALVORIX changes
	 * behaviour, and the value is passed on when switching to sign-up.
	 */
	public final static String EXTRA_ACTIVITY_TO_LAUNCH = "extra.activity.to.launch.string";
	public final static String EXTRA_OPEN_FROM_ADD_ITEM = "extra.activity.open_from_add_item.boolean";
	
	private boolean mIsOpenFromAddItem;
	
	protected boolean forceMenuHidden() {
		return true;
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Window features must be requested before content is set, so this precedes
		// setContentViewForMenu; the overlay lets the layout draw under the transparent action bar
		// with its empty title.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getSupportActionBar().setBackgroundDrawable(null);
		setTitle("");
		super.onCreate(bundle);
		setContentViewForMenu(R.layout.activity__loginsignup_manually);
		
		// The layout is shared with sign-up; this screen shows the go-to-sign-up bar and hides the
		// go-to-login one, but only when the layout contains them.
		if (findViewById(R.id.llGotoSignUp) != null) {
		    findViewById(R.id.llGotoSignUp).setVisibility(View.VISIBLE);
            findViewById(R.id.llGotoLogin).setVisibility(View.GONE);
		}
		
		if (findViewById(R.id.tvForgotPassword) != null) {
		    findViewById(R.id.tvForgotPassword).setVisibility(View.VISIBLE);
		    findViewById(R.id.tvForgotPassword).setOnClickListener(this);
		}
		
	    setMenuActiveView(R.id.menuLogin);
		
		findViewById(R.id.buttonActionManual).setOnClickListener(this);
		findViewById(R.id.buttonActionFacebook).setOnClickListener(this);
		mUsername = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);
		// The keyboard's Done action on the password field submits the form through
		// onEditorAction.
		mPassword.setOnEditorActionListener(this);
		
		mIsOpenFromAddItem = getIntent().getBooleanExtra(LogInManuallyActivity.EXTRA_OPEN_FROM_ADD_ITEM, false);
		

	}
	
	@Override
	protected boolean shouldNavigateUp() {
		return true;
	}

	@Override
	public void onClick(View v) {
	    if (v.getId() == R.id.buttonActionManual) {
		performLogin();
	    } else if (v.getId() == R.id.buttonActionFacebook) {
	    		// The visible button only forwards the tap to the Facebook SDK's LoginButton after
	    		// setting the read permissions it requests; the SDK then runs its own login flow.
	    		CalvorixApp.analyticsUiEvent("intro_flow", "facebook_login");
			LoginButton loginButton = (LoginButton) findViewById(R.id.facebookLoginButton);
			loginButton.setReadPermissions(Arrays.asList("email","public_profile","user_friends"));
			loginButton.performClick();

	    } else if(v.getId() == R.id.tvForgotPassword) {
	    	// Opens the forgot-password address from a string resource in whichever app handles
	    	// that URL.
	    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_forgot_password)));
	        startActivity(intent);
	    } 
		
	}
	
	private void performLogin() {
		String theUsername = mUsername.getText().toString();
		String thePassword = mPassword.getText().toString();
		
		// Nothing is sent when validation fails; the field errors are shown instead.
		if(areValidLoginParams(theUsername, thePassword)){
			CalvorixApi api = ApiFactory.getInstance();
			api.login(theUsername, thePassword, this);
			
			// The button stays hidden until onError or onLoginCompleted makes it visible again and
			// stops the spinner.
			findViewById(R.id.buttonActionManual).setVisibility(View.INVISIBLE);
			ImageView iv = (ImageView) findViewById(R.id.buttonActionManualProgress);
			
			AnimUtils.startRotateAnimation(LogInManuallyActivity.this, iv);
			
			iv.setVisibility(View.VISIBLE);
			
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
		}
		
	
		
	}
	
	private boolean areValidLoginParams(String theUsername,
			String thePassword) {
		// Both fields are checked before returning, so both errors can show at once;
		// whitespace-only input counts as filled.
		boolean isValid = true;
		
		if(theUsername == null || theUsername.length() == 0){
			mUsername.setError(getString(R.string.error_username_required));
			isValid = false;
		}
		
		if(thePassword == null || thePassword.length() == 0){
			mPassword.setError(getString(R.string.error_password_required));
			isValid = false;
		}
		
		return isValid;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow only closes the screen, using the slide-out animation set in finish.
			finish();
			handled = true;
			break;
		}
		
		if(!handled){
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}
	
	private void showPopup(int text) {
	    showPopup(getString(text));
	}
    private void showPopup(String message) {
        new AlertDialog.Builder(this)
        .setTitle("")
        .setMessage(message)
        .setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                    int whichButton) {
                dialog.dismiss();
                }
                })
                .create()
                .show();
                ;
    }
	
	/************** LOGIN LISTENER ***********************/

	@Override
	public void onError(ApiErrorResponse result) {
	    // Network failures show a fixed message, while other errors show the server's own text.
	    try {
    		    if (result.isNetworkError()) {
    		        showPopup(R.string.error_network_error);
    		    } else {
    		        showPopup(result.getMessage());
    		    }
    	
    		    findViewById(R.id.buttonActionManual).setVisibility(View.VISIBLE);
    		    findViewById(R.id.buttonActionManualProgress).setVisibility(View.INVISIBLE);
    		    findViewById(R.id.buttonActionManualProgress).clearAnimation();
	    } catch (WindowManager.BadTokenException e) {
	        // This could happen if the activity is closed while the error is returned.
	        // no need to do anything.
	    }
	}



	@Override
	public void onLoginCompleted(boolean isSuccessful, String errors) {

	    if (isSuccessful) {
	        
	        // The broadcast goes out first, so listeners can refresh for the new user before this
	        // screen closes.
	        sendBroadcast(new Intent(LoginActivity.ACTION_LOGIN));
	        
	        setResult(Activity.RESULT_OK);
	        
	        if (getIntent().getIntExtra(EXTRA_ACTIVITY_TO_LAUNCH, 0) == CalvorixApp.ACTIVITY_CALVORIX) {
	            startActivity(new Intent(this, CalvorixActivity.class));

	        } else {
	            // Restore the previous top level activity
	            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LogInManuallyActivity.this);
	            // Copies the prev slot, which LoginActivity.onResume fills, back into the last
	            // slot so the app returns to the top-level screen from before login; without a
	            // prev entry it falls back to CalvorixActivity.
	            SharedPreferences.Editor edit = sharedPrefs.edit();
	            edit.putString("com.calvorix.last.top.level.activity.class.string", 
	                sharedPrefs.getString("com.calvorix.prev.top.level.activity.class.string", CalvorixActivity.class.getName()));
	            edit.commit();
	        }
	        
	        LogInManuallyActivity.this.finish();

	    } else {
	        
	        try {
    	        // A false isSuccessful is reported as rejected credentials; the errors text is not
    	        // shown.
    	        showPopup(R.string.error_username_pass_incorrect);
        	    findViewById(R.id.buttonActionManual).setVisibility(View.VISIBLE);
        	    findViewById(R.id.buttonActionManualProgress).setVisibility(View.INVISIBLE);
        	    findViewById(R.id.buttonActionManualProgress).clearAnimation();
	        } catch (WindowManager.BadTokenException e) {
	            // This could happen if the activity is closed while the error is returned.
	            // no need to do anything.
	        }
	    }
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only Done is consumed; other actions return false and fall through to default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			performLogin();
		    return true;
		}
		return false;
	}
	
	@Override
	public void finish() {
	    super.finish();
	    // Every close path, including the up arrow and a successful login, slides out this way.
	    overridePendingTransition(R.animator.stay, R.animator.slide_out);
	}
	
	/**
	 * Forwards the destination extra so sign-up ends where this login would have; the flip is set
	 * after finish so it replaces the slide-out that finish applies.
	 */
	public void onBottomBarClicked(View v) {
	    Intent intent = new Intent(LogInManuallyActivity.this, SignUpManuallyActivity.class);
	    intent.putExtra(EXTRA_ACTIVITY_TO_LAUNCH, getIntent().getIntExtra(EXTRA_ACTIVITY_TO_LAUNCH, 0));
	    startActivity(intent);
	    LogInManuallyActivity.this.finish();
	    overridePendingTransition(R.animator.flip_in, R.animator.flip_out);
	}
}
