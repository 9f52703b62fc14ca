package com.calvorix;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	public static final String ACTION_LOGIN = "com.calvorix.action.login";
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		setContentViewForMenu(R.layout.activity__login);

		setMenuActiveView(R.id.menuLogin);
		
	    findViewById(R.id.startLogin).setOnClickListener(this);
	    findViewById(R.id.startSignup).setOnClickListener(this);
	    
	    findViewById(R.id.iFollowNotLoggedInLayout).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.startLogin) {
		    //starts LoginManuallyActivity that implements BottomBar
			startActivityForResult(new Intent(this, LogInManuallyActivity.class), CalvorixApp.ACTIVITY_MANUAL_LOGIN);

		} else if(v.getId() == R.id.startSignup) {
			      startActivityForResult(new Intent(this, SignUpManuallyActivity.class), CalvorixApp.ACTIVITY_MANUAL_SIGNUP);		
		}
	}
	
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        // Moves the stored last top-level activity into the "prev" slot before recording this one,
        // so a login screen can later restore the screen from before it; the default is
        // CalvorixActivity. When this screen resumes again it is already the last one, and the
        // "prev" slot is kept.
        String last = sharedPrefs.getString("com.calvorix.last.top.level.activity.class.string", CalvorixActivity.class.getName());
        if (!last.equals(getClass().getName())) {
            edit.putString("com.calvorix.prev.top.level.activity.class.string", last);
        }
        edit.putString("com.calvorix.last.top.level.activity.class.string", getClass().getName());
        edit.commit();
    }
		
}
