/*
 * Wizard page for the move step of the import, showing a fixed layout with no logic.
 */
package com.alvavex.svenbenny.whitelabelapplication.exportwizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.serendipity.voguethailand.R;

public final class ImportMovePage extends com.alvavex.svenbenny.magpluswizard.ui.PageFragment {
    /**
     * Creates the fragment and stores the wizard key under "key" in its arguments bundle.
     */
    public static ImportMovePage newInstance(final String key) {

        final Bundle bundle = new Bundle();
        bundle.putString("key", key);
        final ImportMovePage reviewMagpluspage = new ImportMovePage();
        reviewMagpluspage.setArguments(bundle);
        return reviewMagpluspage;
    }



    /**
     * The layout is inflated unattached, because the fragment system inserts the returned view
     * itself.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.import_wizard_page_move, container, false);
    }
}
