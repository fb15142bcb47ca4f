/*
 * Shows one list row per import archive, with its name and a decompression progress bar that reads
 * the page's progressByPath map. getView finds or creates the row's progress record and reuses the
 * row view through a ViewHolder kept in the view tag, inflating one only when needed. It then
 * copies the progress count and total into the row, so redrawing the list is enough to show new
 * progress.
 */
package com.alvavex.svenbenny.whitelabelapplication.exportwizard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.serendipity.voguethailand.R;

import java.io.File;
import java.util.ArrayList;

final class DecompressAdapter extends ArrayAdapter<MibFile> {

    private ArrayList<MibFile> items;
    final ImportPage page;

    /**
     * The row layout is fixed to the decompress item. The given list is kept both here and in the
     * superclass, so changes the page makes to it show after a data-change notification.
     */
    public DecompressAdapter(final ImportPage page, final Context context, final int resource, final ArrayList<MibFile> objects) {
        super(context, R.layout.import_wizard_decompress_item, objects);

        this.page = page;
        items = objects;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final MibFile mibFile = items.get(position);

        // Rows drawn before any decompress event get a zero record here, so the page's event
        // handler later finds and updates this same object.
        DecompressProgress progress = page.progressByPath.get(mibFile.path);
        if (progress == null) {
            progress = new DecompressProgress(page);
            page.progressByPath.put(mibFile.path, progress);
        }

        final ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder as its tag, so the child view lookups run
        // only when a row is first inflated.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder(page);
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.import_wizard_decompress_item, null);

            final TextView titleView = (TextView) convertView.findViewById(R.id.product_title);
            final TextView currentView = (TextView) convertView.findViewById(R.id.importDecompressProgressCurrent);
            final TextView totalView = (TextView) convertView.findViewById(R.id.importDecompressProgressTotal);
            final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.importDecompressProgressBar);

            viewHolder.titleView = titleView;
            viewHolder.currentView = currentView;
            viewHolder.totalView = totalView;
            viewHolder.progressBar = progressBar;

            convertView.setTag(viewHolder);
            page.viewHoldersByPath.put(mibFile.path, viewHolder);
        }

        // Drops the directory and the last four characters, so "/storage/Documents/Spring.mib"
        // shows as "Spring". Every listed path passed the ".mib" filter, so the cut removes
        // exactly that suffix.
        viewHolder.titleView.setText(mibFile.path.subSequence(mibFile.path.lastIndexOf(File.separator) + 1, mibFile.path.length() - 4));
        viewHolder.currentView.setText(progress.progress + "");
        viewHolder.totalView.setText(progress.max + "");
        // A file that has not started has a 0/0 record, so both the count and the bar stay at
        // zero.
        viewHolder.progressBar.setProgress(progress.progress);
        viewHolder.progressBar.setMax(progress.max);

        return convertView;
    }

}
