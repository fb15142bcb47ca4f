/*
 * Shows the import/export screen with two buttons. Each button retitles the action bar and adds a
 * wizard fragment on top of this one in contentFrame, with a back-stack entry.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvavex.svenbenny.applib.fragments.BaseFragment;
import com.alvavex.svenbenny.whitelabelapplication.importwizard.ExportWizardFragment;
import com.alvavex.svenbenny.whitelabelapplication.importwizard.IntroWizardFragment;

public final class ImportExportFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.setActionBarTitle(com.serendipity.voguethailand.R.string.import_export_title);

        View currentView = inflater.inflate(com.serendipity.voguethailand.R.layout.import_export_fragment, container, false);
        // Consumes touches that no child handles, so they stop at this screen instead of reaching
        // views behind it.
        currentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Button importButton = (Button) currentView.findViewById(com.serendipity.voguethailand.R.id.importButton);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Outer.super calls BaseFragment's setActionBarTitle on the enclosing fragment
                // from inside the anonymous listener.
                ImportExportFragment.super.setActionBarTitle(com.serendipity.voguethailand.R.string.import_title);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // add rather than replace keeps this fragment in place beneath the wizard.
                transaction.add(com.serendipity.voguethailand.R.id.contentFrame,
                        new IntroWizardFragment(), "import_wizard");
                // The back-stack entry lets Back remove the wizard and return to this screen. Only
                // the fragment change is reversed, not the title set above.
                transaction.addToBackStack("import_wizard");
                transaction.commit();
            }
        });

        Button exportButton = (Button) currentView.findViewById(com.serendipity.voguethailand.R.id.exportButton);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImportExportFragment.super.setActionBarTitle(com.serendipity.voguethailand.R.string.export_title);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // The export wizard uses the same add-and-back-stack pattern, with its own tag and
                // entry name.
                transaction.add(com.serendipity.voguethailand.R.id.contentFrame,
                        new ExportWizardFragment(), "export_wizard");
                transaction.addToBackStack("export_wizard");
                transaction.commit();
            }
        });

        return currentView;
    }
}
