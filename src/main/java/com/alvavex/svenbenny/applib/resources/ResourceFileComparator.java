package com.alvavex.svenbenny.applib.resources;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.alvavex.svenbenny.applib.DimensionIds;

import java.util.Comparator;

/**
 * Compares Resource names in such a way that they are ordered depending on
 * which display they are used for.
 * 
 * Resource names have this format: baseName_widthOfDisplay_heightOfDisplay_dpiOfDisplay.
 * For example: default_1920_1080_420.jpg
 *
 */
public final class ResourceFileComparator implements Comparator<String>
{
	private final Resources resources;
    
    public ResourceFileComparator(Resources resources)
    {
		this.resources = resources;
	}
    
    /**
     * Sorts best match first: same tablet class as the device, then non-default names, then the
     * closest width, height and dpi. Names must hold a dot and at least four underscore-separated
     * parts with integer parts 1 to 3, otherwise this throws.
     */
    @Override
	public int compare(String v1, String v2)
    {
        v1=v1.substring(0, v1.indexOf("."));
        v2=v2.substring(0, v2.indexOf("."));
        
    	final String[] file1Part=v1.split("_");
    	final String[] file2Part=v2.split("_");
    	
    	final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
    	final Configuration configuration = resources.getConfiguration();
    	final int orientation = configuration.orientation;
    	// The display size is turned into landscape terms so it can be compared with the file
    	// names, which give width before height.
    	final int widthPixels = orientation == Configuration.ORIENTATION_LANDSCAPE ? displayMetrics.widthPixels : displayMetrics.heightPixels;
    	final int heightPixels = orientation == Configuration.ORIENTATION_LANDSCAPE ? displayMetrics.heightPixels : displayMetrics.widthPixels;
    	
    	final boolean isTablet = isTablet(displayMetrics.heightPixels, displayMetrics.widthPixels, displayMetrics.xdpi);
    	final int v1width = Integer.valueOf(file1Part[1]);
    	final int v1height = Integer.valueOf(file1Part[2]);
    	final int v1dpi = Integer.valueOf(file1Part[3]);
    	final int v2width = Integer.valueOf(file2Part[1]);
    	final int v2height = Integer.valueOf(file2Part[2]);
    	final int v2dpi = Integer.valueOf(file2Part[3]);
    	
    	final boolean v1istab = isTablet(v1width, v1height, v1dpi);
    	final boolean v2istab = isTablet(v2width, v2height, v2dpi);
    	
    	if(v1istab != v2istab){
    		// Files in the same tablet class as the device sort first; e.g. on a tablet, a
    		// tablet-sized file comes before a phone-sized one.
    		return isTablet == v1istab ? -1 : 1;
    	}
    	
    	// default resources have lowest priority
        if ("default".equals(file1Part[0]) && !"default".equals(file2Part[0]))
        {
            return 1;
        }
        if (!"default".equals(file1Part[0]) && "default".equals(file2Part[0]))
        {
            return -1;
        }
        
        // check if the difference between the width of the resource and the display is smaller
        int v1diff = Math.abs(widthPixels - v1width);
        int v2diff = Math.abs(widthPixels - v2width);
        if (v1diff < v2diff)
        {
            return -1;
        }
        if (v1diff > v2diff)
        {
            return 1;
        }
        
        // check if the difference between the height of the resource and the display is smaller
        v1diff = Math.abs(heightPixels - v1height);
        v2diff = Math.abs(heightPixels - v2height);
        if (v1diff < v2diff)
        {
            return -1;
        }
        if (v1diff > v2diff)
        {
            return 1;
        }
        
        // check if the difference between the dpi of the resource and the display is smaller
        v1diff = Math.abs((int) displayMetrics.xdpi - v1dpi);
        v2diff = Math.abs((int) displayMetrics.xdpi - v2dpi);
        if (v1diff < v2diff)
        {
            return -1;
        }
        if (v1diff > v2diff)
        {
            return 1;
        }
        
		return 0;
	}
    
	/**
	 * Test if device is a tablet or handset.
	 * 
	 * @param h Display height in pixels
	 * @param w Display width in pixels
	 * @param xdpi Display resolution
	 * @return	true the screen is of the tablet size 
	 */
	private boolean isTablet(int h, int w, float xdpi){
		 // The diagonal comes from the pixel size over the horizontal dpi. For example, 1920x1080
		 // at 420 dpi is about 5.2 inches, which is compared with the tablet_screen_size
		 // dimension.
		 double heightInches = (double) h / xdpi;
		 double widthInches = (double) w / xdpi;
	      
	     double diagonalInches = Math.sqrt(
	                              + heightInches*heightInches 
	                              + widthInches*widthInches
	                              );
	     return diagonalInches > resources.getDimension(DimensionIds.tablet_screen_size);
	}
}
