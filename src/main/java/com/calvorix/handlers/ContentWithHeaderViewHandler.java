/*
 * Base binder for feed items that show a publisher header: a content type label, a relative date,
 * a title, and the publisher's image, name and intro. The constructor fetches or builds the view
 * holder through the overridable createHolder and findViewsForHolder, caching it in the view's tag
 * so recycled views skip the lookups. setValues and setValuesWithPublisher both bind the content
 * fields and then the publisher, differing only in where the publisher comes from. Subclasses
 * extend the holder and the binding. ContentPagerPositionsStore is the contract an activity
 * implements to remember pager pages per feed position.
 */
package com.calvorix.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.api.CalvorixApi;
import com.calvorix.datamodel.Content;
import com.calvorix.publishers.PublisherProfileActivity;

import java.net.URI;
import java.util.Locale;

public abstract class ContentWithHeaderViewHandler extends BaseViewHandler {

    /**
     * Feed position of the bound item, replaced on every bind.
     */
    protected int mContentPosition;
    protected int mLookPosition;
    protected int mContentFeedType;
    protected Content mContent;
    /**
     * Resolved in the constructor; subclasses cast it to their own holder type.
     */
    protected ContentViewHolder mHolder;

    Activity mActivity;

    public CalvorixApi.LoveLocation mLocation;

    /**
     * mContentFeedType and mActivity are assigned before getViewHolder because subclass
     * findViewsForHolder overrides read mActivity for resources while this constructor is still
     * running.
     */
    public ContentWithHeaderViewHandler(Activity activity, View view, int contentFeedType) {
        mContentFeedType = contentFeedType;
        mActivity = activity;

        this.mHolder = getViewHolder(view);

        this.mLocation = CalvorixApi.LoveLocation.api_android_content_all;
    }

    /**
     * Sets values for profile
     */
    public void setValues(final Content content, final int contentPosition) {
        setContentValues(content, contentPosition);
        setPublisherValues(content.getPublisher());
    }

    /**
     * To set values with publisher info given.
     */
    public void setValuesWithPublisher(final Content content, final int contentPosition, final Content.Publisher publisher) {
        setContentValues(content, contentPosition);
        setPublisherValues(publisher);
    }

    private void setContentValues(final Content content, final int contentPosition) {
        this.mContent = content;
        mContentPosition = contentPosition;

        // set the header views
        mHolder.tvDate.setText("// " + content.getPublishedTimeAgo());
        // Upper-cased with a fixed English locale, so the label does not depend on the device
        // language (for example, the Turkish dotless i).
        mHolder.tvContentType.setText(content.getContentTypeString().toUpperCase(Locale.ENGLISH));
        // make sure we have tvContentTitle
        if (mHolder.tvContentTitle != null) {
            mHolder.tvContentTitle.setText(content.getTitleFormatted());
            // Copied into a final local so the click listener switches on the type seen at bind
            // time.
            final int contentType = content.getContentType();
            mHolder.tvContentTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks and trends forward the tap to the sibling lookImage view and reuse its
                    // click handling. Stories find the sibling storyPager, take its current page
                    // and report it to the activity, which must implement
                    // ContentLookImageClickHandler or the cast throws. Other types ignore the tap.
                    switch (contentType) {
                        case Content.TYPE_LOOK:
                        case Content.TYPE_TREND: {
                            ((View) v.getParent()).findViewById(R.id.lookImage).performClick();
                            break;
                        }
                        case Content.TYPE_STORY: {
                            View viewToShowFullscreen = ((View) v.getParent()).findViewById(R.id.storyPager);
                            int lookPosition = ((ViewPager) viewToShowFullscreen).getCurrentItem();
                            ((ContentLookInnerViewHandler.ContentLookImageClickHandler) mActivity)
                                    .onLookImageClicked(viewToShowFullscreen, mContentFeedType, contentPosition,
                                            lookPosition);
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void setPublisherValues(final Content.Publisher publisher) {
        // Layouts without a publisher image skip the whole publisher section.
        if(mHolder.ivPublisherProfile != null) {
            // With no publisher, every field is reset and the header click is removed, so a
            // recycled view shows nothing from its previous item.
            if(publisher == null) {
                mHolder.ivPublisherProfile.setImageResource(R.drawable.item_unknown);
                mHolder.tvPublisherName.setText("");
                mHolder.tvPublisherDescription.setText("");
                mHolder.contentHeader.setOnClickListener(null);
            }
            else {
                // The image URI is requested for the view's current width.
                URI imageURI = publisher.getImageURI(mHolder.ivPublisherProfile.getWidth());
                // Without an image URI the placeholder is shown, not a recycled view's previous image.
                if (imageURI != null) {
                    CalvorixApp.loadImage("profile", imageURI, mHolder.ivPublisherProfile, true);
                } else {
                    mHolder.ivPublisherProfile.setImageResource(R.drawable.item_unknown);
                }
                mHolder.tvPublisherName.setText(publisher.getName().toUpperCase(Locale.ENGLISH));
                mHolder.tvPublisherDescription.setText(publisher.getIntro());
                mHolder.contentHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mActivity, PublisherProfileActivity.class);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            // bring an existing profile activity to the front instead of starting a new one
                            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }

                        i.putExtra("extra.publisher", publisher);
                        mActivity.startActivity(i);
                    }
                });
            }
        }
    }

    protected ContentViewHolder getHolder() {
        return mHolder;
    }

    protected ContentViewHolder createHolder() {
        return new ContentViewHolder();
    }

    static class ContentViewHolder {
        View contentHeader;
        ImageView ivPublisherProfile;
        TextView tvContentType;
        TextView tvPublisherName;
        TextView tvPublisherDescription;
        TextView tvContentTitle;
        TextView tvDate;
    }

    /**
     * Reuses a holder stored in the view's tag. Only on first use is a new one created, its views
     * looked up and the result tagged, so the lookups run once per view.
     */
    private ContentViewHolder getViewHolder(View view) {
        ContentViewHolder holder = (ContentViewHolder) view.getTag();

        if (holder == null) {
            holder = createHolder();
            holder = findViewsForHolder(holder, view);

            view.setTag(holder);
        }

        return holder;
    }

    /**
     * Subclasses call this first and then add their own views. A view absent from the layout comes
     * back null, which is why tvContentTitle and ivPublisherProfile are null-checked before use.
     */
    protected ContentViewHolder findViewsForHolder(ContentViewHolder holder, View view) {
        // Get references to the child view
        holder.contentHeader = view.findViewById(R.id.contentHeader);
        holder.ivPublisherProfile = (ImageView) view.findViewById(R.id.ivPublisherProfile);
        holder.tvContentType = (TextView) view.findViewById(R.id.tvContentType);
        holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
        holder.tvPublisherName = (TextView) view.findViewById(R.id.tvPublisherName);
        holder.tvPublisherDescription = (TextView) view.findViewById(R.id.tvPublisherDescription);
        holder.tvContentTitle = (TextView) view.findViewById(R.id.tvContentTitle);

        return holder;
    }

    /**
     * Lets an activity keep a pager page per feed position: handlers write the selected page and
     * read it back when a view is bound again.
     */
    public interface ContentPagerPositionsStore {
        public void putPagePositionForPagerWithPosition(int position, int pagePosition);

        public int getPagePositionForPagerWithPosition(int position);
    }
}
