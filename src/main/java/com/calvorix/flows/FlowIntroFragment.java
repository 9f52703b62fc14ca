/*
 * Displays one intro page, whose page index and host id travel in the fragment arguments set by
 * newInstance. onCreateView reveals the login, signup and browse buttons only on the last page.
 * onViewCreated then loads a cropped background and picks the title and text strings for the page.
 * A button click logs an analytics event and starts the chosen activity. On a configuration change
 * the fragment finds its host by the stored id and asks it to rebuild its pages.
 */
package com.calvorix.flows;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvorix.BaseFragment;
import com.calvorix.CalvorixActivity;
import com.calvorix.CalvorixApp;
import com.calvorix.LogInManuallyActivity;
import com.calvorix.R;
import com.calvorix.SignUpManuallyActivity;
import com.calvorix.about.AboutActivity;
import com.calvorix.utility.DisplayUtility;
import com.squareup.picasso.Picasso;

public class FlowIntroFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key for the zero-based page index.
     */
    private static final String INTRO_PAGE_ARG = "intro.fragment.page.int";
    /**
     * Argument key for the host id, which is a number and not an activity reference.
     */
    private static final String INTRO_PAGE_ACTIVITY = "intro.fragment.activity.int";

    /**
     * Only read by setContent, which runs after onViewCreated has overwritten both fields for
     * pages 0 to 5.
     */
    private int mResTitle = R.string.intro_discover_title;
    private int mResText = R.string.intro_discover_text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment__flow_intro, null);
        // Index 5 is the last of FlowIntroActivity's six pages. The arguments must come from
        // newInstance, because getArguments is dereferenced directly.
        int lastPage = 5;
        if (getArguments().getInt(INTRO_PAGE_ARG) == lastPage) {
            initializeButtons(v);
        }
        return v;
    }

    private void initializeButtons(View view) {
        // Some layouts may not contain the wrapper, so it is null-checked. The three buttons are
        // assumed to exist.
        View btnWrapper = view.findViewById(R.id.buttonsWrapper);
        if (btnWrapper != null) {
            btnWrapper.setVisibility(View.VISIBLE);
        }
        View btnLogin = view.findViewById(R.id.startLogin);
        btnLogin.setVisibility(View.VISIBLE);
        btnLogin.setOnClickListener(this);
        View btnSignup = view.findViewById(R.id.startSignup);
        btnSignup.setVisibility(View.VISIBLE);
        btnSignup.setOnClickListener(this);
        View btnBrowse = view.findViewById(R.id.browse);
        btnBrowse.setVisibility(View.VISIBLE);
        btnBrowse.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setBackground(view);
        // Pages 0 to 4 each get their own title and text. Page 5 gets empty strings so its buttons
        // stand alone. Any other index leaves the layout unchanged and skips setContent.
        switch (getArguments().getInt(INTRO_PAGE_ARG)) {
            case 0:
                mResTitle = R.string.intro_discover_title;
                mResText = R.string.intro_discover_text;
                setContent(view);
                break;
            case 1:
                mResTitle = R.string.intro_people_title;
                mResText = R.string.intro_people_text;
                setContent(view);
                break;
            case 2:
                mResTitle = R.string.intro_shops_title;
                mResText = R.string.intro_shops_text;
                setContent(view);
                break;
            case 3:
                mResTitle = R.string.intro_love_title;
                mResText = R.string.intro_love_text;
                setContent(view);
                break;
            case 4:
                mResTitle = R.string.intro_add_title;
                mResText = R.string.intro_add_text;
                setContent(view);
                break;
            case 5:
                mResTitle = R.string.empty_string;
                mResText = R.string.empty_string;
                setContent(view);
                break;
            default:
                break;
        }
    }

    private void setBackground(View view) {
        ImageView imageBackground = (ImageView) view.findViewById(R.id.imageBackground);

        // Example: on a 1920-pixel-tall display the background is resized to 1056 pixels high
        // (0.55 × 1920) and the full max width, then center-cropped to fill it.
        final int maxWidth = DisplayUtility.getMaxWidth(getActivity());
        final int maxHeight = (int) (0.55f * DisplayUtility.getDisplay(getActivity()).getHeight());

        Picasso.with(imageBackground.getContext()).load(R.drawable.intro_background).resize(maxWidth, maxHeight)
                .centerCrop().into(imageBackground);
    }

    private void setMainImage(ImageView image) {
        double ratio = 0.8647342995169082;
        final int maxHeight = (int) (0.55f * DisplayUtility.getDisplay(getActivity()).getHeight());
        int width = (int) (maxHeight / ratio);
        Picasso.with(image.getContext());
    }

    private void setContent(View view) {
        // The custom font is applied to the whole page before the texts are set.
        CalvorixApp.setCustomFont(view);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView text = (TextView) view.findViewById(R.id.text);

        setMainImage(image);

        title.setText(mResTitle);
        text.setText(mResText);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // the host activity is identified by its number of pages
        int activity = getArguments().getInt(INTRO_PAGE_ACTIVITY);
        // A value equal to the page count means FlowIntroActivity is the host;
        // CalvorixApp.ACTIVITY_ABOUT means AboutActivity is. Each cast relies on that match, and
        // any other value does nothing.
        if (activity == FlowIntroActivity.NUMBER_PAGES) {
            ((FlowIntroActivity) getActivity()).updateFragments();
        } else if (activity == CalvorixApp.ACTIVITY_ABOUT) {
            ((AboutActivity) getActivity()).updateFragments();
        }
    }

    @Override
    public void onClick(View v) {
        // Login and signup both pass ACTIVITY_CALVORIX as the activity to launch next, while
        // browse opens CalvorixActivity directly.
        if (v.getId() == R.id.startLogin) {
            CalvorixApp.analyticsUiEvent("intro_flow", "manual_login");

            Intent intent = new Intent(getActivity(), LogInManuallyActivity.class);
            intent.putExtra(LogInManuallyActivity.EXTRA_ACTIVITY_TO_LAUNCH, CalvorixApp.ACTIVITY_CALVORIX);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.startSignup) {
            CalvorixApp.analyticsUiEvent("intro_flow", "manual_signup");

            Intent intent = new Intent(getActivity(), SignUpManuallyActivity.class);
            intent.putExtra(SignUpManuallyActivity.EXTRA_ACTIVITY_TO_LAUNCH, CalvorixApp.ACTIVITY_CALVORIX);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.browse) {
            CalvorixApp.analyticsUiEvent("intro_flow", "browse");

            Intent intent = new Intent(getActivity(), CalvorixActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * The activity parameter is the host id later read in onConfigurationChanged.
     * FlowIntroActivity passes its page count here.
     */
    public static Fragment newInstance(int page, int activity) {
        Fragment fragment = new FlowIntroFragment();

        Bundle args = new Bundle();
        args.putInt(INTRO_PAGE_ARG, page);
        args.putInt(INTRO_PAGE_ACTIVITY, activity);
        fragment.setArguments(args);

        return fragment;
    }
}
