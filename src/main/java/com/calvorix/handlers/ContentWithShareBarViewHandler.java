/*
 * Adds a follow, save and share bar beneath the shared header. Each bind runs the base header
 * binding, sets the follow and save buttons from the publisher's and the content's saved flags,
 * and attaches this handler as the click listener. Follow and save clicks check the login state,
 * send the change through ApiFactory, log an analytics event and flip the local flag so the button
 * updates at once. Share builds a plain text intent carrying the content deeplink and opens a
 * chooser only when some app can receive it.
 */
package com.calvorix.handlers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.ApiFactory;
import com.calvorix.datamodel.Content;

import java.util.List;

public class ContentWithShareBarViewHandler extends ContentWithHeaderViewHandler implements View.OnClickListener {
    public ContentWithShareBarViewHandler(Activity activity, View view, int contentFeedType) {
        super(activity, view, contentFeedType);
    }

    /**
     * Sets values for profile
     */
    @Override
    public void setValues(final Content content, final int position) {
        super.setValues(content, position);

        // Uses the publisher on mContent, which the base call has just stored.
        setShareBarValues(mContent.getPublisher());
    }

    /**
     * To set values with publisher info given.
     */
    @Override
    public void setValuesWithPublisher(final Content content, final int position, final Content.Publisher publisher) {
        super.setValuesWithPublisher(content, position, publisher);

        setShareBarValues(publisher);
    }

    private void setShareBarValues(final Content.Publisher publisher) {
        // With no publisher, the buttons keep whatever state and listeners they already had.
        if (publisher != null) {
            setFollowing(publisher, publisher.isSaved(), (ContentWithShareBarViewHolder) mHolder);
            setSaved(mContent.isSaved(), (ContentWithShareBarViewHolder) mHolder);

            // listeners
            ((ContentWithShareBarViewHolder) mHolder).btnFollow.setOnClickListener(this);
            ((ContentWithShareBarViewHolder) mHolder).btnSave.setOnClickListener(this);
            ((ContentWithShareBarViewHolder) mHolder).btnShare.setOnClickListener(this);
        }
    }

    /**
     * Writes following into the publisher's saved flag before drawing, so the model and the button
     * agree. A null holder falls back to mHolder, and nothing happens for a null publisher.
     */
    private void setFollowing(Content.Publisher publisher, final boolean following, ContentWithShareBarViewHolder holder) {
        if (publisher != null) {
            publisher.setSaved(following);
            if (holder == null) {
                holder = (ContentWithShareBarViewHolder) mHolder;
            }
            int icon = R.drawable.ic_btn_follow;
            int label = R.string.follow_caps;
            if (following) {
                icon = R.drawable.ic_btn_checked;
                label = R.string.following_caps;
            }
            holder.btnFollow.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
            holder.btnFollow.setText(label);
        }
    }

    /**
     * Same pattern for the content: the flag is stored on mContent, then the button shows either
     * the save or the saved icon and label.
     */
    private void setSaved(final boolean saved, ContentWithShareBarViewHolder holder) {
        mContent.setSaved(saved);

        if (holder == null) {
            holder = (ContentWithShareBarViewHolder) mHolder;
        }

        int icon = R.drawable.btn_love_ic_loved;
        int label = R.string.save_caps;
        if (saved) {
            icon = R.drawable.btn_love_ic_checked;
            label = R.string.saved_caps;
        }

        holder.btnSave.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        holder.btnSave.setText(label);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFollow: {
                // Without a logged-in user only the login dialog appears; no request is sent and
                // no state changes.
                if (!ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
                    CalvorixApp.showLoginRequiredDialog(mActivity);
                } else {
                    // Trend items follow the publisher of the look at mLookPosition; other types
                    // follow the content's own publisher.
                    Content.Publisher publisher;
                    // for content type 2, take the current look's corresponding publisher
                    if (mContent.getContentType() == Content.TYPE_TREND)
                        publisher = mContent.getLooks().get(mLookPosition).getPublisher();
                    else
                        publisher = mContent.getPublisher();
                    // The analytics label and the request value are both read before setFollowing
                    // flips the flag. A publisher not yet followed logs follow, sends true and
                    // then shows the following label.
                    CalvorixApp.analyticsEvent("Story action", publisher.isSaved() ? "unfollow" : "follow", String.valueOf(mContent.getApiId()));
                    ApiFactory.getInstance().followPublisher(publisher.getId(), !publisher.isSaved(), null);
                    setFollowing(publisher, !publisher.isSaved(), null);
                }
                break;
            }

            case R.id.btnSave: {
                if (!ApiFactory.getInstance().doubleCheckForUserLoggedIn()) {
                    CalvorixApp.showLoginRequiredDialog(mActivity);
                } else {
                    // Same order as follow: an unsaved item logs save, calls saveContent with true
                    // and then shows saved.
                    CalvorixApp.analyticsEvent("Story action", mContent.isSaved() ? "unsave" : "save", String.valueOf(mContent.getApiId()));
                    ApiFactory.getInstance().saveContent(mContent.getContentId(), !mContent.isSaved(), null);
                    setSaved(!mContent.isSaved(), null);
                }
                break;
            }

            case R.id.btnShare: {
                shareIfSafe();
                break;
            }
        }
    }

    private void shareIfSafe() {
        Intent sharingIntent = getShareIntent();
        // An empty result from queryIntentActivities means no app handles the intent, and starting
        // it would throw ActivityNotFoundException, so a toast is shown instead.
        if (isIntentSafe(sharingIntent)) {
            mActivity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            CalvorixApp.analyticsEvent("Story action", "share", String.valueOf(mContent.getApiId()));
        } else {
            Toast.makeText(mActivity, "No apps found to share with.", Toast.LENGTH_LONG).show();
        }
    }

    private boolean isIntentSafe(final Intent sharingIntent) {
        PackageManager packageManager = mActivity.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(sharingIntent, 0);
        return activities.size() > 0;
    }

    /**
     * A text/plain ACTION_SEND with the deeplink as EXTRA_TEXT, so any app that shares text can
     * accept it.
     */
    private Intent getShareIntent() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, mContent.getDeeplink());
        return sharingIntent;
    }

    @Override
    protected ContentWithShareBarViewHolder createHolder() {
        return new ContentWithShareBarViewHolder();
    }

    /**
     * Holds the three bar buttons; findViewsForHolder fills them after the base header lookups.
     */
    static class ContentWithShareBarViewHolder extends ContentViewHolder {
        Button btnFollow;
        Button btnSave;
        Button btnShare;
    }

    @Override
    protected ContentViewHolder findViewsForHolder(ContentViewHolder holder, View view) {
        holder = super.findViewsForHolder(holder, view);
        ((ContentWithShareBarViewHolder) holder).btnFollow = (Button) view.findViewById(R.id.btnFollow);
        ((ContentWithShareBarViewHolder) holder).btnSave = (Button) view.findViewById(R.id.btnSave);
        ((ContentWithShareBarViewHolder) holder).btnShare = (Button) view.findViewById(R.id.btnShare);
        return holder;
    }
}
