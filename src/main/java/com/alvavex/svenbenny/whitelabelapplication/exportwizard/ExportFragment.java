/*
 * A wizard page that only shows a fixed export layout and keeps no state of its own.
 */
package com.alvavex.svenbenny.whitelabelapplication.exportwizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.magpluswizard.ui.WizardPageFragment;
import com.serendipity.voguethailand.R;

public final class ExportFragment extends WizardPageFragment {
  /**
   * Passes the page key through the arguments bundle, which the framework keeps when it recreates
   * the fragment.
   */
  public static ExportFragment newInstance(String key) {
    Bundle args = new Bundle();
    args.putString("key", key);

    ExportFragment fragment = new ExportFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // With attachToRoot false, adding the view to the container is left to the framework.
    View view = inflater.inflate(R.layout.export_wizard_page_export, container, false);
    return view;
  }
  
}
