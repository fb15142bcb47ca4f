/*
 * Renders each product in the export selection list with its title, thumbnail, formatted
 * publication time and a checkbox. The checkbox state is worked out again on every getView from
 * the owning page's selectedItems, so a recycled row never keeps another product's check mark.
 */
package com.alvavex.svenbenny.whitelabelapplication.exportwizard;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.serendipity.voguethailand.R;

import java.util.ArrayList;

final class ExportItemAdapter extends ArrayAdapter<ProductInfo> {

    private ArrayList<ProductInfo> items;
    DisplayImageOptions displayOptions;
    final ExportSelectPage page;

    /**
     * Thumbnails are cached in memory only, never on disk, and every row uses the fixed export
     * select item layout.
     */
    public ExportItemAdapter(final ExportSelectPage page, final Context context, final int resource, final ArrayList objects) {
        super(context, R.layout.export_wizard_page_select_item, objects);

        this.page = page;
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(false);
        displayOptions = builder.build();

        items = objects;

    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated against the parent without being attached to it; a row handed back
        // by the list is reused as is.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.export_wizard_page_select_item, parent, false);
        }


            final ProductInfo productInfo = items.get(position);
            final TextView titleText = (TextView) convertView.findViewById(R.id.product_title);
            titleText.setText(productInfo.title);

            final ImageView thumbnailView = (ImageView) convertView.findViewById(R.id.export_issue_thumbnail);
            // The shared loader fetches the thumbnail asynchronously, using the memory-only
            // options built in the constructor.
            ImageLoader.getInstance().displayImage(productInfo.imageUrl, thumbnailView, displayOptions);

            final TextView pubDateView = (TextView) convertView.findViewById(R.id.upload_date);
            // Shows month, day and year, then a 12-hour clock time with an AM/PM marker.
            pubDateView.setText(DateFormat.format("MMM dd, yyyy h:mm AA", productInfo.publicationDate.getTime()));

            final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.export_item_CheckBox);
            // A product counts as selected when any selected entry has an equal directory path, so
            // the match does not depend on object identity. The loop stops at the first match, and
            // a null selection leaves the box unchecked.
            boolean selected = false;

            if (page.selectedItems != null) {
                for (final ProductInfo product : page.selectedItems) {

                    // Match by directory path
                    if (product.directoryPath.equals(productInfo.directoryPath)) {
                        selected = true;
                        break;
                    }
                }
            }
            checkbox.setChecked(selected);


        return convertView;
    }
}
