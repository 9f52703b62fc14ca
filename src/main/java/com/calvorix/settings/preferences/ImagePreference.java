/*
 * Shows a user image inside a settings preference row, choosing the target ImageView by the
 * preference key "image" or "header_image". An image can be given as a File or a ResizableImageURI
 * before the row's view exists. It is stored, and onBindView later finds the ImageView and replays
 * it through setImage(). When both are set, the file wins over the URI. Sizes derive from the
 * display's maximum width: a profile image is a third of it, and a header is 70% of it at a 3:1
 * ratio.
 */
package com.calvorix.settings.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.calvorix.CalvorixApp;
import com.calvorix.R;
import com.calvorix.utility.DisplayUtility;
import com.calvorix.utility.ResizableImageURI;

import java.io.File;

/**
 * Preference that shows an (user) image
 *
 */
public class ImagePreference extends Preference {

	/**
	 * The last file given; when set, setImage() uses it instead of uri.
	 */
	private File file;
    private ImageView mImageView;

    private int mProfileImageSize;
	private ResizableImageURI uri;

    public ImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
	    // Only these two keys bind an ImageView; with any other key mImageView keeps its previous
	    // value, and while it is null every load is skipped.
	    if( getKey().equals( "image" ) ){
		    mImageView = (ImageView) view.findViewById(R.id.prefProfileImage);
	    }
	    if( getKey().equals( "header_image" ) ){
			mImageView = (ImageView) view.findViewById(R.id.prefHeaderImage);
	    }

        // Pixel size used only by setImage(File), which loads only once mImageView is bound, so
        // this is always set before it is read.
        mProfileImageSize = DisplayUtility.dimenInPx(getContext(), R.dimen.image_medium);

        // Try to set the values given to this object
        setImage();
    }

	/**
     * Set the image from the url/file provided
	 */
	public void setImage(){
        if (file != null) {
            setImage(file);
        } else if (uri != null) {
            setImage(uri);
        }
	}

	public void setImage(ResizableImageURI uri){
        this.uri = uri;
	    // Figure out image sizes and aspect ratios
		Integer width = DisplayUtility.getMaxWidth( getContext() );
	    // Example: a maximum width of 900 gives a 300 px profile width and a 630x210 header
	    // (900*0.7 = 630, 630/3 = 210).
	    int profileImageWidth = (int)(width / 3.0f);

	    // Header is 70% of the width, with a 3:1 aspect ratio
	    int headerImageWidth = (int)(width * 0.7f);
	    int headerImageHeight = (int)(headerImageWidth / 3.0f);

	    if (mImageView != null) {
	        if( getKey().equals( "image" ) ){
	            CalvorixApp.loadImage(
	                "profile",
	                uri.getImage( profileImageWidth ),
	                mImageView, true
	            );
	        }
	        if( getKey().equals( "header_image" ) ){
	            // Header images are requested at an exact width and height, while profile images
	            // are requested by width alone.
	            CalvorixApp.loadImage( "profile", uri.getImage( headerImageWidth, headerImageHeight ), mImageView );
	        }
	    }
	}

	public void setImage(File file){
		this.file = file;
		// Without a bound view only the file is kept; onBindView loads it later through
		// setImage().
		if (mImageView != null) {
			CalvorixApp.loadImage("profile", file, mProfileImageSize, mImageView, true );
		}
	}

	public File getFile(){
		return this.file;
	}
}
