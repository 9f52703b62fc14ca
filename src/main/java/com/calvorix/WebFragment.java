package com.calvorix;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;

public class WebFragment extends BaseDialogFragment {
    
    @Override
    public String setTitle() {
        // The title and HTML come only from the arguments set in newInstance.
        return getArguments().getString("title");
    }
    
    @Override
    public View setContentView() {
        WebView webView = new WebView(getCalvorixActivity());
        // The content is loaded as inline data with no base URL, so relative links in it do not
        // resolve; this call takes the HTML as it is, so a % or # in the text stays as written.
        webView.loadDataWithBaseURL(null, getArguments().getString("html"), "text/html", "utf-8", null);

        return webView;
    }
    
    /**
     * Arguments go into a Bundle so the fragment can be recreated with the same content.
     */
    public static DialogFragment newInstance(String title, String html) {
        DialogFragment f = new WebFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("html", html);
        f.setArguments(args);

        return f;
    }

}
