/*
 * Feeds a Gallery scrubber with one thumbnail ImageView per vertical of an MIBIssue, decoding each
 * thumbnail from the issue folder on every getView call. The thumbnail file matches the current
 * orientation. When the issue has a first vertical, that vertical's PNG thumbnail is drawn over
 * each vertical's JPEG. Every view gets the same fixed preview size, read from dimension resources
 * at construction.
 */
package com.alvavex.svenbenny.mibkit.adapters;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.alvavex.svenbenny.mibkit.DimenResources;
import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;

import java.io.File;

/**
 * Adapter implementation for the scroll bar which navigates through the elements of the mibkit
 * document.
 */
public final class ScrubberAdapter extends BaseAdapter {
	
		private MIBIssue issue;
		
		/**
		 * Read once in the constructor, in pixels, and shared by every item through layoutParams.
		 */
		private int previewWidth;
		private int previewHeight;
		private Gallery.LayoutParams layoutParams;
		
		public ScrubberAdapter(Resources resources, MIBIssue nIssue) {
			
			previewHeight = (int) resources.getDimension(DimenResources.default_scrubber_preview_height);
			previewWidth = (int) resources.getDimension(DimenResources.default_scrubber_preview_width);
			layoutParams = new Gallery.LayoutParams(previewWidth, previewHeight);
			
			issue = nIssue;
		}

		/**
		 * Returns the number of entities.
		 * 
		 * @return the number of entities.
		 */
		public int getCount() {
			// Counts every vertical; issue must not be null, and positions index issue.verticals
			// directly.
			return issue.verticals.size();
		}

		/**
		 * Always returns null.
		 * 
		 * @param position the positon in the content list.
		 * @return null.
		 */
		public Object getItem(int position) {
			return null;
		}

		/**
		 * @param position the positon in the content list.
		 * @return the ID.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * @param position the positon in the content list.
		 * @param convertView the view to rewrite content.
		 * @param parent the parent view group.
		 * @return the requested content.
		 */
		public View getView(int position, View convertView, ViewGroup parent){
            // Reuses convertView when the Gallery passes one back; otherwise inflates the
            // thumbnail layout without a parent, because getView sets the layout params itself
            // further down.
            ImageView imageView = (ImageView) convertView;
            if(imageView == null){
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                imageView = (ImageView)inflater.inflate(LayoutResources.scrubber_thumbnail, null);
            }
            
            int orientation = imageView.getContext().getResources().getConfiguration().orientation;
            
            // Example: with issue path "/issues/a" and vertical "intro" in portrait, this gives
            // /issues/a/verticals/intro/thumbnails/intro_stwt_00.jpg, and any other orientation
            // uses the _stlwt_00 suffix. decodeFile returns null when the file is missing or
            // cannot be decoded.
            String verticalPath = issue.path + File.separator + "verticals" + File.separator + issue.verticals.get(position).title + File.separator + "thumbnails" + File.separator + issue.verticals.get(position).title
                    + (orientation == Configuration.ORIENTATION_PORTRAIT ? "_stwt_00.jpg" : "_stlwt_00.jpg");
            Bitmap bitmap = BitmapFactory.decodeFile(verticalPath);
            
            if (issue.firstVertical != null) {
                String cpPath = issue.path + File.separator + "verticals" + File.separator + issue.firstVertical.title + File.separator + "thumbnails" + File.separator + issue.firstVertical.title
                        + (orientation == Configuration.ORIENTATION_PORTRAIT ? "_stwt_00.png" : "_stlwt_00.png");
                Bitmap bmpCp = BitmapFactory.decodeFile(cpPath);
                
                // The image is replaced only when both files decode. Both are stretched to the
                // larger width and the larger height, so a 120x90 JPEG and a 100x100 PNG give a
                // 120x100 bitmap. The PNG is drawn second, so it lies on top.
                if (bitmap != null && bmpCp != null) {
                    int w = Math.max(bitmap.getWidth(), bmpCp.getWidth());
                    int h = Math.max(bitmap.getHeight(), bmpCp.getHeight());
                    Rect r = new Rect(0, 0, w, h);
                    
                    Bitmap b = Bitmap.createBitmap(r.right, r.bottom, bmpCp.getConfig());
                    
                    Canvas c = new Canvas(b);
                    c.drawBitmap(bitmap, null, r, null);
                    c.drawBitmap(bmpCp, null, r, null);
                    
                    imageView.setImageBitmap(b);
                }
            } else {
                // Without a first vertical the plain thumbnail is shown, and a null bitmap from a
                // failed decode clears the view.
                imageView.setImageBitmap(bitmap);	
            }
            
            imageView.setLayoutParams(layoutParams);
            
            return imageView;
		}
	}
