/*
 * Displays a publisher's profile as a list headed by an image, name, description and follow, blog
 * and Instagram buttons, followed by that publisher's content from a PublisherContentAdapter. The
 * publisher and its id come from fragment arguments in onCreate; bindAdapter then builds the
 * header and must run before setFollowing, which needs mBtnFollow. A broadcast receiver registered
 * for follow and save changes refreshes the adapter from memory and updates the button, and
 * onClick toggles following through the API, keeping mPublisher's saved flag in step with the
 * button.
 */
package com.calvorix.publishers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.content.adapters.ContentAdapter;
import com.calvorix.content.adapters.PublisherContentAdapter;
import com.calvorix.datamodel.Content;
import com.calvorix.feed.NetworkedFragment;
import com.calvorix.utility.FontUtils;

import java.net.URI;
import java.util.List;
import java.util.Locale;

public class PublisherProfileFragment extends NetworkedFragment implements View.OnClickListener {

    private PublisherContentAdapter mAdapter;

    public static final String PUBLISHER = "extra.publisher.serializable";
    public static final String PUBLISHER_ID = "extra.publisher.id.long";

    private long mPublisherId;
    private Content.Publisher mPublisher;
    private BroadcastReceiver mReceiver;

    @Override
    protected String getLayoutAs() {
        return "List";
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only while no publisher is set. When only a publisher was passed, the
        // id argument reads as 0 and the id is taken from the publisher instead.
        if (mPublisher == null) {
            mPublisherId = getArguments().getLong(PUBLISHER_ID);
            mPublisher = (Content.Publisher) getArguments().getSerializable(PUBLISHER);
            if (mPublisherId == 0 && mPublisher != null) {
                mPublisherId = mPublisher.getId();
            }
        }
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Both actions refresh the adapter from memory; a "saved" extra, when present,
                // also sets the follow button to that state.
                if (intent.getAction().equals("com.calvorix.action.publisher.follow.changed")
                        || intent.getAction().equals("com.calvorix.action.content.save.changed")) {
                    if (mAdapter != null) {
                        mAdapter.refreshFromMemory();
                    }
                    if (intent.hasExtra("saved")) {
                        setFollowing(intent.getBooleanExtra("saved",
                                false));
                    }
                }

            }
        };
        if (mReceiver != null) {
            // The same receiver is registered under two filters, one per action.
            getActivity().registerReceiver(mReceiver,
                    new IntentFilter("com.calvorix.action.publisher.follow.changed"));
            getActivity().registerReceiver(mReceiver,
                    new IntentFilter("com.calvorix.action.content.save.changed"));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            // A single unregister removes the receiver from both registrations.
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    @Override
    protected ContentAdapter createAdapter() {
        // Kept in mAdapter so the broadcast receiver can refresh it later.
        mAdapter = new PublisherContentAdapter(getCalvorixActivity(), getView(),
                getLayoutColumnsNumber(), mPublisherId);
        return mAdapter;
    }

    @Override
    protected void bindAdapter() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View header = inflater.inflate(R.layout.listitem__publisher_profile_header, null);

        // Set up the image view
        ImageView iv = (ImageView) header.findViewById(R.id.ivPublisherProfile);
        URI imageURI = null;
        // The image is only requested when the publisher returns a URI for the view's current
        // width.
        if ((imageURI = mPublisher.getImageURI(iv.getWidth())) != null) {
            CalvorixApp.loadImage("profile", imageURI, iv, true);
        }

        // Set up the name and description
        ((TextView)header.findViewById(R.id.tvPublisherName)).setText(mPublisher.getName().toUpperCase(Locale.ENGLISH));
        ((TextView)header.findViewById(R.id.tvPublisherDescription)).setText(mPublisher.getDescription());

        // Set up the follow button
        mBtnFollow = ((Button)header.findViewById(R.id.btnFollow));
        setFollowing(mPublisher.isSaved());
        mBtnFollow.setOnClickListener(this);

        // Set up the blog and instagram buttons
        header.findViewById(R.id.btnBlog).setOnClickListener(this);
        header.findViewById(R.id.btnInstagram).setOnClickListener(this);

        FontUtils.setCustomFont(getActivity(), header);

        ((ListView) getView().findViewById(R.id.listView)).addHeaderView(header);
        super.bindAdapter();

        int actionBarHeight = CalvorixApp.getActionBarHeight(getActivity());
        // Pads the list top by the action bar height reported by CalvorixApp.
        mAdapterView.setPadding(0, actionBarHeight, 0, 0);
    }

    /**
     * Assigned in bindAdapter; null until then.
     */
    Button mBtnFollow;

    /**
     * true gives a white background, black text and the following caption; false gives black,
     * white and the follow caption. The flag is written back to mPublisher so later isSaved calls
     * match the button.
     */
    private void setFollowing(boolean newIsFollowing) {
        final int followResourceID = newIsFollowing ? R.drawable.button_white_selector : R.drawable.button_black_selector;
        final int followTextColor = newIsFollowing ? R.color.calvorix_black : R.color.calvorix_white;
        final int stringID = newIsFollowing ? R.string.following_publisher_caps : R.string.follow_publisher_caps;

        mBtnFollow.setBackgroundResource(followResourceID);
        mBtnFollow.setTextColor(getActivity().getResources().getColor(followTextColor));
        mBtnFollow.setText(stringID);

        mPublisher.setSaved(newIsFollowing);
    }

    public static Fragment newInstance(final long publisherId) {
        final Fragment fragment = new PublisherProfileFragment();
        final Bundle args = new Bundle();
        args.putLong(PUBLISHER_ID, publisherId);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the whole publisher; onCreate derives the id from it.
     */
    public static Fragment newInstance(final Content.Publisher publisher) {
        final Fragment fragment = new PublisherProfileFragment();
        final Bundle args = new Bundle();
        args.putSerializable(PUBLISHER, publisher);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnFollow:
                // Logged-out users get a login dialog and the state is left unchanged.
                if (!ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
                    CalvorixApp.showLoginRequiredDialog(getActivity());
                } else {
                    // The API call reads the toggled value before setFollowing flips mPublisher;
                    // for example, with isSaved true both send false. Swapping the two lines would
                    // make the request and the button disagree. No callback is passed, so the
                    // button changes without waiting for a response.
                    ApiFactory.getInstance().followPublisher(mPublisherId, !mPublisher.isSaved(), null);
                    setFollowing(!mPublisher.isSaved());
                }
                break;

            case R.id.btnBlog:
                startActivity(new Intent(Intent.ACTION_VIEW, mPublisher.getUri()));
                break;

            case R.id.btnInstagram:
                final Intent instagramAppIntent = new Intent(Intent.ACTION_VIEW, mPublisher.getInstagramAppUri());
                instagramAppIntent.setPackage("com.instagram.android");
                // Prefers the Instagram app; when no activity in that package handles the intent,
                // the web address is opened instead.
                if (isIntentAvailable(getActivity(), instagramAppIntent)) {
                    startActivity(instagramAppIntent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, mPublisher.getInstagramWebUri()));
                }
                break;

            default:
                break;
        }
    }

    private boolean isIntentAvailable(Context ctx, Intent intent) {
        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity resolves the intent with MATCH_DEFAULT_ONLY.
        return list.size() > 0;
    }
}
