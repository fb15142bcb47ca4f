/*
 * Wizard page that lists products to export and lets the user tick any number of them. The product
 * list and any earlier selection come from the wizard page's data bundle. Each tap toggles the row
 * checkbox, updates selectedItems and writes the list back under "selected". It then tells the
 * wizard the data changed, so the selection is kept in the page data.
 */
package com.alvavex.svenbenny.whitelabelapplication.exportwizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.magpluswizard.model.Page;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.serendipity.voguethailand.R;

import java.util.ArrayList;

public final class ExportSelectPage extends com.alvavex.svenbenny.magpluswizard.ui.PageFragment {

    /**
     * Shared with the adapter, which reads it to set each row's checkbox; it is never null once
     * onCreate has run.
     */
    ArrayList<ProductInfo> selectedItems;

    ExportItemAdapter adapter;


    /**
     * Creates the fragment with its wizard key stored under "key" in its arguments.
     */
    public static ExportSelectPage newInstance(final String key) {

        final Bundle bundle = new Bundle();
        bundle.putString("key", key);
        final ExportSelectPage reviewMagpluspage = new ExportSelectPage();
        reviewMagpluspage.setArguments(bundle);
        return reviewMagpluspage;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the products from Page.KEY_LIST and the earlier picks from "selected". onCreate
        // runs before onCreateView, so the adapter already exists when the list is wired up.
        final ArrayList<ProductInfo> items = page.getData().getParcelableArrayList(Page.KEY_LIST);

        adapter =  new ExportItemAdapter(this, getActivity(), R.layout.export_wizard_page_select_item, items);

        selectedItems = page.getData().getParcelableArrayList("selected");

        // Don't have selected yet
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Inflate the view
        final View rootView = inflater.inflate(R.layout.export_wizard_page_select,
                container, false);
        final ListView listView = (ListView) rootView.findViewById(R.id.exportListView);


        // Pauses image loading while the list is being scrolled or flung.
        listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent,
                                    final View view,
                                    final int position,
                                    final long id) {
                final CheckBox checkbox = (CheckBox) view.findViewById(R.id.export_item_CheckBox);
                // The checkbox is toggled first, and its new state then decides whether the
                // product is added or removed. The contains checks keep the list free of
                // duplicates.
                checkbox.toggle();

                if (checkbox.isChecked() && !selectedItems.contains(adapter.getItem(position))) {
                    selectedItems.add(adapter.getItem(position));
                } else  if (!checkbox.isChecked() && selectedItems.contains(adapter.getItem(position))) {
                    selectedItems.remove(adapter.getItem(position));
                }
                // Writing the list back and notifying lets the wizard see the changed selection
                // right away.
                page.getData().putParcelableArrayList("selected", selectedItems); // store it!!
                page.notifyDataChanged();
            }
        });

        listView.setAdapter(adapter);


        return rootView;
    }
}
