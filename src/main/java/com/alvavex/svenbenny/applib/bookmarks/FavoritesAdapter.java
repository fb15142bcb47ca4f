/*
 * Binds each bookmark row: a thumbnail, the bookmark name and a remove button. getView moves the
 * cursor to the row. When issue_available is 1 it builds a local file path and passes it to
 * ImageLoader; otherwise it shows a cloud drawable. Rows of type 1 show the thumbnail of the
 * issue's first vertical, found through its issue.xml, and every other type shows the bookmarked
 * vertical's own thumbnail.
 */
package com.alvavex.svenbenny.applib.bookmarks;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.applib.DrawableIds;
import com.alvavex.svenbenny.applib.LayoutResources;
import com.alvavex.svenbenny.applib.LibraryItemInfo;
import com.alvavex.svenbenny.applib.ViewIds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.commons.io.IOUtils;

public final class FavoritesAdapter extends SimpleCursorAdapter
{
    /**
     * Also read by BookmarkRemoveClickListener, which casts it to ReaderActivity.
     */
    final Activity activity;
    
    /** 
     * Activity viewMode
     * */
    private int viewMode;
    
	public FavoritesAdapter(Activity activity, int layout, Cursor cursor, String[] from, int[] to, int viewMode)
    {
		// Passes null to the superclass, so the adapter starts empty until BookmarksFragment swaps
		// in the loader's cursor; flags 0 registers no content observer.
		super(activity, layout, null, from, to, 0);
		this.activity = activity;
		this.viewMode=viewMode;
	}

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        // Android may pass in a recycled row, so every view below is reset for each row, including
        // a new remove listener, and a reused row never keeps another bookmark's IDs.
        if (view == null)
        {
            view = LayoutInflater.from(activity).inflate(LayoutResources.favorites_item, null);
        }

        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        String type = cursor.getString(cursor.getColumnIndex("type"));
        String issueId = cursor.getString(cursor.getColumnIndex("issue_id"));
        String verticalId = cursor.getString(cursor.getColumnIndex("vertical_id"));

        ImageView imageView = (ImageView) view.findViewById(ViewIds.bookmark_thumbnail);

        // Only the value 1 counts as available; any other value gets the cloud image.
        boolean isIssueAvailable = cursor.getInt(cursor.getColumnIndex("issue_available")) == 1;
        if(isIssueAvailable)
        {
            String thumbnailLink = null;

            // type is stored as text, so it must parse as an integer: "1" takes this branch, and
            // anything else is treated as a single vertical.
            if(Integer.valueOf(type)==1) // whole issue
            {
                LibraryItemInfo itemInfo = new LibraryItemInfo();
                itemInfo.itemId = issueId + File.separator;
                
                File tmpFile = new File(itemInfo.itemId + File.separator + "issue.xml");
                
    	        // If issue.xml is missing, the open below fails with FileNotFoundException, which
    	        // is caught, so the row is still bound.
    	        itemInfo.time.set(tmpFile.lastModified());
                
    			FileInputStream is = null;
    			try
    			{
    				is = new FileInputStream(tmpFile);
    				String firstVertical = itemInfo.parseVerticalsLink(is);
    				if (firstVertical != null)
    				{
    					String tmpPath = itemInfo.itemId + File.separator + "verticals" + File.separator + firstVertical + File.separator + "thumbnails" + File.separator + firstVertical;
    					
    					// The .jpg is preferred; when it does not exist, the .png path is used
    					// without checking that it exists.
    					File thumbfile = new File(tmpPath+ "_stwt_00.jpg");
    					if(!thumbfile.exists()){
    						itemInfo.label = tmpPath+ "_stwt_00.png";
    					}else{
    						itemInfo.label = tmpPath+ "_stwt_00.jpg";
    					}
    				}
    			}
    			catch (FileNotFoundException e)
    			{}
    			finally
    			{
    				IOUtils.closeQuietly(is);
    			}
                
                // label is assigned above only when a first vertical was found.
                thumbnailLink=itemInfo.label;
            }
            else  // single vertical
            {
            	// Example: issue_id "/books/i7" and vertical_id "v3" give
            	// /books/i7/verticals/v3/thumbnails/v3_stwt_00.jpg, and unlike the whole-issue
            	// branch no .png fallback is tried.
            	thumbnailLink=issueId+File.separator+"verticals"+File.separator+verticalId+File.separator+"thumbnails"+File.separator+verticalId+"_stwt_00.jpg";
            }
            
            // The path is turned into a file URI because ImageLoader takes URIs, not plain paths.
            ImageLoader.getInstance().displayImage("file:///" + thumbnailLink, imageView);
        }
        else
        {
            imageView.setImageResource(DrawableIds.favorites_in_cloud);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        String verticalName = cursor.getString(cursor.getColumnIndex("bookmark_name"));
        TextView verticalText = (TextView) view.findViewById(ViewIds.vertical_name);
        verticalText.setText(verticalName);

        int verticalNum = cursor.getInt(cursor.getColumnIndex("vertical_num"));
        ImageView removeBookmarkButton = (ImageView) view.findViewById(ViewIds.remove_bookmark_button);
        // The listener captures vertical_num as the position that it reports in its event.
        removeBookmarkButton.setOnClickListener(new BookmarkRemoveClickListener(this, issueId, verticalId, verticalNum));

        return view;
    }
}
