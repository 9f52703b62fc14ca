package com.calvorix;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.calvorix.utility.DisplayUtility;

/**
 * Dialog built from a base layout: a title (setTitle) above a content area (setContentView),
 * filled by populateDialog and sized by setMaxHeight.
 */
public class BaseDialogFragment extends SherlockDialogFragment {

    private Dialog mDialog;
    private View mRootView;
    private TextView mTitleView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRootView = getActivity().getLayoutInflater().inflate(getBaseResource(), null);
        mTitleView = (TextView) mRootView.findViewById(R.id.dialogTitle);

        String title = setTitle();
        if (title != null) {
            mTitleView.setText(title);
            setTitleStyle();
        }
        View content = setContentView();
        if (content != null) {
            ((ViewGroup) mRootView.findViewById(R.id.dialogContent)).addView(content);
        }
        mDialog.setContentView(mRootView);
        populateDialog(mRootView);
        setMaxHeight();
        return mDialog;
    }

    protected int getBaseResource() {
        return R.layout.dialog__base;
    }

    /**
     * Sizes the dialog to 80% of the screen height.
     */
    protected void setMaxHeight() {
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (DisplayUtility.getMaxHeight(getActivity()) * 0.8f));
    }

    /**
     * The dialog title; null leaves it empty.
     */
    public String setTitle() {
        return null;
    }

    /**
     * The view put in the content area; null for none.
     */
    public View setContentView() {
        return null;
    }

    /**
     * Called once the content is in place.
     */
    public void populateDialog(View view) {
    }

    public void setTitleStyle() {
    }

    public View getRootView() {
        return mRootView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public BaseActivity getCalvorixActivity() {
        return (BaseActivity) getActivity();
    }
}
