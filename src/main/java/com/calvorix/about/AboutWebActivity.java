/*
 * Shows the about page: the activity marks the about entry active in the side menu, sets the about
 * title, and loads the URL from a string resource into a WebView with JavaScript enabled.
 */
package com.calvorix.about;

import android.os.Bundle;
import android.webkit.WebView;

import com.calvorix.BaseActivity;
import com.calvorix.R;

public class AboutWebActivity extends BaseActivity {

	WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewForMenu(R.layout.activity__about_web);
		setMenuActiveView(R.id.menuAbout);
        setTitle(R.string.action_bar_title_about);
		
		mWebView = ((WebView) findViewById(R.id.rootView));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(getString(R.string.url_about_calvorix));
	}
}
