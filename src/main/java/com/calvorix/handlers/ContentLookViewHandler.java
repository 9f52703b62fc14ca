/*
 * Content card for looks that hands the look area (R.id.contentLookInner) to a
 * ContentLookInnerViewHandler. setValues shows the first look with its items. setValuesWithLook
 * shows a chosen look with that look's publisher. Both paths record the chosen index in
 * mLookPosition before the inner handler binds.
 */
package com.calvorix.handlers;

import android.app.Activity;
import android.view.View;

import com.calvorix.R;
import com.calvorix.datamodel.Content;

public class ContentLookViewHandler extends ContentWithShareBarViewHandler
{
    private ContentLookInnerViewHandler mInnerViewHandler;
    private View mView;

    public View getView()
    {
        return mView;
    }

    public ContentLookViewHandler(Activity activity, View v, int contentFeedType)
    {
        super(activity, v, contentFeedType);
        mView = v;
        mInnerViewHandler = new ContentLookInnerViewHandler(activity, v.findViewById(R.id.contentLookInner), contentFeedType);
    }

    @Override
    public void setValues(Content content, int contentPosition)
    {
        super.setValues(content, contentPosition);
        // With no looks, the inner view is not rebound and keeps whatever it showed before.
        if (content.getLooks().size() > 0)
        {
            setInnerValues(contentPosition, mContent.getLooks().get(0), 0, true);
        }
    }

    /**
     * lookPosition must be a valid index into content.getLooks(). The publisher comes from the
     * chosen look, which sets it before the inner view is bound.
     */
    public void setValuesWithLook(Content content, int contentPosition, int lookPosition, boolean loadItems)
    {
        setValuesWithPublisher(content, contentPosition, content.getLooks().get(lookPosition).getPublisher());
        setInnerValues(contentPosition, content.getLooks().get(lookPosition), lookPosition, loadItems);
    }

    private void setInnerValues(int contentPosition, Content.Look look, int lookPosition, boolean loadItems)
    {
        mLookPosition = lookPosition;
        mInnerViewHandler.setValues(contentPosition, look, lookPosition, loadItems);
    }
}
