/*
 * Binds each selected product to a list row showing its title, thumbnail, a done check, processed
 * megabytes and a progress bar. Each row reads its numbers from the fragment's progressByKey map,
 * keyed by product directory path. The fragment's event handler writes to the same
 * CompressProgress objects, so redrawing the list is enough to show new progress.
 */
package com.alvavex.svenbenny.whitelabelapplication.exportwizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.serendipity.voguethailand.R;

import java.util.ArrayList;

final class ExportCompressAdapter extends ArrayAdapter<ProductInfo> {
  final ExportCompressFragment fragment;
  DisplayImageOptions displayOptions;

  public ExportCompressAdapter(ExportCompressFragment fragment, Context context, int textViewResourceId, ArrayList<ProductInfo> objects) {
    super(context, R.layout.export_wizard_page_compress_item, objects);
    this.fragment = fragment;
    
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
    // Thumbnails are cached in memory only and are not written to the disk cache.
    builder.cacheInMemory(true);
    builder.cacheOnDisk(false);
    displayOptions = builder.build();
  }
  
  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    ProductInfo productInfo = fragment.selectedProducts.get(position);
    CompressProgress progress = fragment.progressByKey.get(productInfo.directoryPath);
    // A missing entry is created and stored, so later progress events for this path update the
    // object this row reads.
    if (progress == null) {
      progress = new CompressProgress(fragment);
      fragment.progressByKey.put(productInfo.directoryPath, progress);
    }
    CompressViewHolder viewHolder = new CompressViewHolder(fragment);
    // A recycled row already carries its holder as its tag, and that holder replaces the one made
    // just above.
    if (convertView != null) {
      viewHolder = (CompressViewHolder) convertView.getTag();
    } else {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.export_wizard_page_compress_item, null);
      TextView titleView = (TextView) convertView.findViewById(R.id.product_title);
      ImageView thumbnailView = (ImageView) convertView.findViewById(R.id.export_issue_thumbnail);
      CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
      TextView sizeView = (TextView) convertView.findViewById(R.id.exportCompressProcessedSize);
      ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.exportCompressProgressBar);
      viewHolder.titleView = titleView;
      viewHolder.thumbnailView = thumbnailView;
      viewHolder.checkBox = checkBox;
      viewHolder.sizeView = sizeView;
      viewHolder.progressBar = progressBar;
      
      convertView.setTag(viewHolder);
      
      // Only freshly inflated rows are recorded by path here.
      fragment.viewHolderByKey.put(productInfo.directoryPath, viewHolder);
    }
    
    viewHolder.titleView.setText(productInfo.title);
    
    ImageLoader.getInstance().displayImage(productInfo.imageUrl, viewHolder.thumbnailView, this.displayOptions);
    
    // Checked only when every entry is done and there was at least one: max 0 with progress 0
    // stays unchecked, and max 12 with progress 12 is checked.
    viewHolder.checkBox.setChecked(progress.max == progress.progress && 0 < progress.max);
    // Converts bytes to megabytes with two decimals, so 5,242,880 processed bytes shows as 5.00
    // MB.
    viewHolder.sizeView.setText(String.format("%.2f MB", progress.processed / 1024f / 1024f));
    viewHolder.progressBar.setProgress(progress.progress);
    viewHolder.progressBar.setMax(progress.max);
    return convertView;
  }

}
