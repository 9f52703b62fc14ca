/*
 * One page of the intro pager. It reads its page index and a host-activity code from its
 * arguments, then fills a background, up to four corner images and up to four text lines with
 * resources chosen by that index. Positions 1 to 4 use intro sets 2 to 5, and any other position,
 * including 0, falls back to set 1. On a configuration change it reads its arguments again and
 * asks its host, IntroActivity or AboutActivity, to rebuild the pager. Instances come from
 * newInstance, the only place the argument keys are written.
 */
package com.calvorix.intro;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvorix.BaseFragment;
import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.about.AboutActivity;

public class IntroFragment extends BaseFragment {

    /**
     * These argument keys are written only by newInstance and read only by retrieveArguments.
     */
    private static final String INTRO_PAGE_ARG = "intro.fragment.page.int";
    private static final String INTRO_PAGE_ACTIVITY = "intro.fragment.activity.int";

    private int mPosition;
    private int mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read in onCreate so that mPosition is set before onCreateView uses it
        // to choose resources.
        retrieveArguments();
    }

    private void retrieveArguments() {
        Bundle bundle = getArguments();
        mPosition = bundle.getInt(INTRO_PAGE_ARG, 0);
        // Missing arguments default to position 0 and host ACTIVITY_INTRO. A missing arguments bundle fails
        // here.
        mActivity = bundle.getInt(INTRO_PAGE_ACTIVITY, CalvorixApp.ACTIVITY_INTRO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root's XML layout parameters are dropped
        // and the pager lays the page out itself. The three fill steps below each read only
        // mPosition, so their order does not matter.
        View view = inflater.inflate(R.layout.fragment__intro, null);
        setBackground(view);
        setImages(view);
        setText(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setBackground(View view) {
        int introBg;
        // Position 2 picks intro_bg_3. Position 0, or an unexpected value such as 7, takes the
        // default and picks intro_bg_1.
        switch (mPosition) {
        case 1:
            introBg = R.drawable.intro_bg_2;
            break;
        case 2:
            introBg = R.drawable.intro_bg_3;
            break;
        case 3:
            introBg = R.drawable.intro_bg_4;
            break;
        case 4:
            introBg = R.drawable.intro_bg_5;
            break;
        default:
            introBg = R.drawable.intro_bg_1;
        }
        ((ImageView) view.findViewById(R.id.ivIntroBg)).setImageResource(introBg);
    }

    private void setImages(View view) {
        // The top images start at 0 because some pages leave a corner empty: position 2 has no
        // top-left image and position 4 has no top-right. The bottom images are set in every
        // branch, so they need no start value.
        int leftTopImage = 0;
        int rightTopImage = 0;
        int leftBottomImage;
        int rightBottomImage;
        switch (mPosition) {
        case 1:
            leftTopImage = R.drawable.intro_2_top_left;
            rightTopImage = R.drawable.intro_2_top_right;
            leftBottomImage = R.drawable.intro_2_bottom_left;
            rightBottomImage = R.drawable.intro_2_bottom_right;
            break;
        case 2:
            rightTopImage = R.drawable.intro_3_top_right;
            leftBottomImage = R.drawable.intro_3_bottom_left;
            rightBottomImage = R.drawable.intro_3_bottom_right;
            break;
        case 3:
            rightTopImage = R.drawable.intro_4_top_right;
            leftBottomImage = R.drawable.intro_4_bottom_left;
            rightBottomImage = R.drawable.intro_4_bottom_right;
            break;
        case 4:
            leftTopImage = R.drawable.intro_5_top_left;
            leftBottomImage = R.drawable.intro_5_bottom_left;
            rightBottomImage = R.drawable.intro_5_bottom_right;
            break;
        default:
            leftTopImage = R.drawable.intro_1_top_left;
            rightTopImage = R.drawable.intro_1_top_right;
            leftBottomImage = R.drawable.intro_1_bottom_left;
            rightBottomImage = R.drawable.intro_1_bottom_right;
            break;
        }
        // A value of 0 marks an unused corner. That ImageView is left as the layout defines it.
        if (leftTopImage > 0) {
            ((ImageView) view.findViewById(R.id.ivIntroTopLeft)).setImageResource(leftTopImage);
        }
        if (rightTopImage > 0) {
            ((ImageView) view.findViewById(R.id.ivIntroTopRight)).setImageResource(rightTopImage);
        }
        if (leftBottomImage > 0) {
            ((ImageView) view.findViewById(R.id.ivIntroBottomLeft)).setImageResource(leftBottomImage);
        }
        if (rightBottomImage > 0) {
            ((ImageView) view.findViewById(R.id.ivIntroBottomRight)).setImageResource(rightBottomImage);
        }
    }

    private void setText(View view) {
        int supTitle;
        int title;
        // Only positions 2 to 4 set a second title line. The others leave it at 0.
        int title2 = 0;
        int subTitle;
        switch (mPosition) {
        case 1:
            supTitle = R.string.intro_2_sup_title;
            title = R.string.intro_2_title;
            subTitle = R.string.intro_2_sub_title;
            break;
        case 2:
            supTitle = R.string.intro_3_sup_title;
            title = R.string.intro_3_title;
            title2 = R.string.intro_3_title2;
            subTitle = R.string.intro_3_sub_title;
            break;
        case 3:
            supTitle = R.string.intro_4_sup_title;
            title = R.string.intro_4_title;
            title2 = R.string.intro_4_title2;
            subTitle = R.string.intro_4_sub_title;
            break;
        case 4:
            supTitle = R.string.intro_5_sup_title;
            title = R.string.intro_5_title;
            title2 = R.string.intro_5_title2;
            subTitle = R.string.intro_5_sub_title;
            break;
        default:
            supTitle = R.string.intro_1_sup_title;
            title = R.string.intro_1_title;
            subTitle = R.string.intro_1_sub_title;
        }
        ((TextView) view.findViewById(R.id.tvIntroSupTitle)).setText(supTitle);
        ((TextView) view.findViewById(R.id.tvIntroTitle)).setText(title);
        // With no second title the line is hidden. Each page inflates a fresh view, so the GONE
        // never carries over to another page.
        if (title2 == 0) {
            ((TextView) view.findViewById(R.id.tvIntroTitle2)).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.tvIntroTitle2)).setText(title2);
        }
        ((TextView) view.findViewById(R.id.tvIntroSubTitle)).setText(subTitle);
    }

    /**
     * The arguments are read again and the host code picks which activity to cast to. The cast
     * fails if the code does not match the real host, and any code other than intro or about does
     * nothing here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        retrieveArguments();
        if (mActivity == CalvorixApp.ACTIVITY_INTRO) {
            ((IntroActivity) getActivity()).updateFragments();
        } else if (mActivity == CalvorixApp.ACTIVITY_ABOUT) {
            ((AboutActivity) getActivity()).updateFragments();
        }
    }

    /**
     * The page index and the host code go into the arguments bundle rather than fields, so the
     * fragment can read them again after Android recreates it.
     */
    public static Fragment newInstance(int position, int activity) {
        Fragment f = new IntroFragment();

        Bundle args = new Bundle();
        args.putInt(INTRO_PAGE_ARG, position);
        args.putInt(INTRO_PAGE_ACTIVITY, activity);
        f.setArguments(args);
        return f;
    }
}
