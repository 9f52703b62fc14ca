package com.calvorix.utility;

import com.calvorix.CalvorixApp;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.IllegalFormatException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <pre>
 * This class centralises functions for image resizing ONLY. The usage of this class is very specific, it:
 * - normalise the URI by removing the {width}x{height}.{jpg|png}
 * - take into constructor a string which can be normal URI without the 'crop' info
 * - assumes that the user will know what crop to use, since he knows how he cropped pictures
 * </pre>
 */
public class ResizableImageURI implements Serializable{
    
    /**
     * The working template after normalizeImage, with %s slots for width, height and crop.
     */
    private static final long serialVersionUID = 1L;
    private String mImage;
    public String mOriginal;
    public String mDefaultCrop;
    public String mOriginalCrop;
    /**
     * When true, square requests are snapped up to one of CalvorixApp.sEntitySizes; see
     * roundWidthAndHeight.
     */
    public boolean mRoundImageDimensions;
    
    /**
     * This constructor looks at the image and try to parse it for crop info.
     */
    public ResizableImageURI(String image) {
        this.mOriginal = image;
        // normalizeImage also sets mOriginalCrop, so mOriginal must be assigned from the same
        // string first.
        this.mImage = normalizeImage(image);
        mRoundImageDimensions = true;
    }
    
    /**
     * Passing the crop information to this constructor will pre-select the default crop to be
     * used when getImage function is called. It will override crop info from the image, if existing.
     */
    public ResizableImageURI(String image, String crop) {
        this(image);
        this.mDefaultCrop = crop;
        mRoundImageDimensions = true;
    }
    
    public void setDefaultCrop(String crop) {
        mDefaultCrop = crop;
    }
    
    public URI getImage(Integer width) {
        return getImage(width, true);
    }
    
    public URI getImage(Integer width, boolean useSquare) {
        // useSquare passes width as the height too, which is what enables rounding; otherwise
        // height 0.
        return getImage(width, useSquare?width:0, null);
    }
    
    public URI getImage(Integer width, boolean useSquare, String crop) {
        return getImage(width, useSquare?width:0, crop);
    }
    
    public URI getImage(Integer width, Integer height) {
        return getImage(width, height, null);
    }
    
    public URI getOriginal() {
    	URI newUri = null;
    	
		try {
			newUri = new URI(mOriginal);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
    	
    	return newUri;
    }
    
    public Integer[] roundWidthAndHeight(Integer width, Integer height) {
        
        Integer[] size = new Integer[] {width, height};
        
        // Only square requests are rounded; the first size whose value times 1.07 exceeds width
        // wins, e.g. width 200 with sizes 150,300 gives 300 since 150*1.07=160.5. If none
        // qualifies, both become 0.
        if(mRoundImageDimensions && (width == null ? height == null : width.equals(height))) {
        	Integer sizeRequired = 0;
        	for(Integer upperSize : CalvorixApp.sEntitySizes) {
	        	float px = upperSize * 1.07F;
	            if(px > width) {
	            	sizeRequired = upperSize;
	            	break;
	            }
	        }
        	size[0] = sizeRequired;
        	size[1] = sizeRequired;
        }
        // else, just return back to what was requested
        
        return size;
    }
    
    public URI getImage(Integer width, Integer height, String crop) {

        URI newUri = null;
        
        if(crop == null) {
            // Crop priority: explicit argument, then mDefaultCrop, then the crop parsed from the
            // URL, else empty.
            crop = mDefaultCrop != null ? mDefaultCrop : (mOriginalCrop == null ? "" : mOriginalCrop);
        }
        
        Integer[] size = roundWidthAndHeight(width, height);
        width = size[0];
        height = size[1];
        
		try {
			// mImage is null when the URL failed to parse, which surfaces here as the caught
			// NullPointerException and a null return.
			newUri = new URI(String.format(mImage, width, height, crop));
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
        
		return newUri;

    }
    
    /**
     * This method does many things:
     * 
     * 1. Remove all conditions like .150x150.jpg and replace with %sx%s.jpg
     * 2. Remove query part of the link and just concatenate with rest to removed queried URLs
     * 3. Parse crop instructions from image url to seperate variable, so we dont loose it
     */
    public String normalizeImage(String url) {

        String fixedUrl = null;
        
        try {
            URL u = new URL(url);
            // Rebuilding from protocol, host, port and path drops the query and fragment. Percent
            // escapes are doubled so that String.format in getImage keeps them.
            URI uri = new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), null, null);
            fixedUrl = uri.toString().replace("%", "%%");
            
            // Now, before we replace, let's first get the crop information
            Pattern pattern = Pattern.compile("\\d+x\\d+(\\.(.*)).(jpg|png)");
            Matcher matcher = pattern.matcher(fixedUrl);
            
            if(matcher.find()) {
               // Group 1 is the text between the size and the extension, including its leading
               // dot, e.g. ".crop" in "150x150.crop.jpg".
               mOriginalCrop = matcher.group(1);
               fixedUrl = fixedUrl.substring(0, matcher.start(1)) + fixedUrl.substring(matcher.end(1));
            }
            
            // If a previous image size is known, replace that size
            if(fixedUrl.matches(".*(\\d+)x(\\d+).(jpg|png)")) {
                
                // "a.150x150.jpg" becomes "a.%sx%s%s.jpg"; the third %s takes the crop.
                fixedUrl = fixedUrl.replaceAll("(\\d+)x(\\d+).(jpg|png)", "%sx%s%s.$3");
                
            }
            // Else, we add the size requested
            else {
                // Without a size, every ".jpg"/".png" gets slots added, e.g. "a.jpg" becomes
                // "a.%sx%s%s.jpg".
                fixedUrl = fixedUrl.replaceAll("\\.(jpg|png)", ".%sx%s%s.$1");
            }
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        
        return fixedUrl;
    }
}
