/*
 * Shows a dialog that explains the long-press gesture. onCreateDialog builds the dialog through
 * the base class, wires the continue button to this class, and loads the background and main
 * images into the root view with Picasso. Both images are sized from one height: the display's max
 * height times a fraction read from resources. Tapping continue sets the app's longpress flag to
 * false and dismisses the dialog.
 */
package com.calvorix;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calvorix.utility.DisplayUtility;
import com.squareup.picasso.Picasso;

/**
 * DialogFragment to explain the longpress functionality.
 */
public class LongpressDialog extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        final View root = getRootView();
        Button clickableContinueButton = (Button) root.findViewById(R.id.dialog_continue);
        clickableContinueButton.setOnClickListener(this);
        setBackground(root);
        setMainImage(root, R.drawable.intro_longpress);
        return dialog;
    }

    /**
     * Empty override, so the base class's setMaxHeight step does nothing for this dialog. Its
     * images are sized in setBackground and setMainImage instead.
     */
    @Override
    protected void setMaxHeight() {
    }

    @Override
    protected int getBaseResource() {
        return R.layout.dialog__longpress;
    }

    @Override
    public void onClick(View v) {
        CalvorixApp.setLongpress(false);
        dismiss();
    }

    private void setBackground(View root) {
        final float maxHeightPercentage = getMaxHeightPercentage();
        final ImageView imageBackground = (ImageView) root.findViewById(R.id.imageBackground);
        // Both images scale from this same height. With a max height of 800 and a fraction of 50%,
        // maxHeight is 400 and maxWidth is (int)(3.409090909090909 × 400) = 1363.
        final int maxHeight = (int) (DisplayUtility.getMaxHeight(getActivity()) * maxHeightPercentage);
        final double ratio = 3.409090909090909;
        final int maxWidth = (int) (ratio * maxHeight);
        Picasso.with(imageBackground.getContext())
                .load(R.drawable.intro_background)
                .resize(maxWidth, maxHeight)
                .centerCrop()
                .into(imageBackground);
    }

    private float getMaxHeightPercentage() {
        // getFraction with base and pbase both 1 returns the resource value as a plain fraction,
        // so 50% or 50%p both give 0.5.
        return getRootView().getContext().getResources().getFraction(R.dimen.image_longpress_max_height_percentage, 1, 1);
    }

    private void setMainImage(View root, int resImage) {
        final float maxHeightPercentage = getMaxHeightPercentage();
        final ImageView image = (ImageView) root.findViewById(R.id.image);
        final double ratio = 0.8647342995169082;
        final int maxHeight = (int) (DisplayUtility.getMaxHeight(getActivity()) * maxHeightPercentage);
        // Here width is height divided by the ratio: 400 / 0.8647342995169082 gives 462.57, which
        // the cast cuts to 462.
        final int maxWidth = (int) (maxHeight / ratio);
        Picasso.with(image.getContext()).load(resImage).resize(maxHeight, maxWidth).centerCrop().into(image);
    }

}
