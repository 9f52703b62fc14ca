/*
 * Builds the about screen fragment. onCreateView inflates the about layout, applies the app's
 * custom font to the view tree, and loads the intro background image with Picasso. The background
 * is sized to the display's max width and half the display height.
 */
package com.calvorix.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.utility.DisplayUtility;
import com.squareup.picasso.Picasso;

public class AboutFragment extends Fragment {

    public static Fragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout_ parameters are not applied;
        // the view is returned for the fragment manager to attach.
        final View view = inflater.inflate(R.layout.fragment__about_app, null);
        CalvorixApp.setCustomFont(view);
        setBackground(view);
        setMainImage(view);
        return view;
    }

    private void setMainImage(final View view) {
        final ImageView image = (ImageView) view.findViewById(R.id.image);
        final double ratio = 0.8647342995169082;
        final int maxHeight = (int) (DisplayUtility.getDisplay(getActivity()).getHeight() * 0.5f);
        final int maxWidth = (int) (maxHeight / ratio);
        Picasso.with(image.getContext());
    }

    private void setBackground(final View view) {
        final ImageView imageBackground = (ImageView) view.findViewById(R.id.imageBackground);
        final int maxWidth = DisplayUtility.getMaxWidth(getActivity());
        // On a display 1280 pixels high, the background is resized to the max width by 640 and
        // center-cropped to fill that box.
        final int maxHeight = (int) (DisplayUtility.getDisplay(getActivity()).getHeight() * 0.5f);
        Picasso.with(imageBackground.getContext())
                .load(R.drawable.intro_background)
                .resize(maxWidth, maxHeight)
                .centerCrop()
                .into(imageBackground);
    }
}
