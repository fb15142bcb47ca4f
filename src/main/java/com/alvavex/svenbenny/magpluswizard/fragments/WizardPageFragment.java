package com.alvavex.svenbenny.magpluswizard.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alvavex.svenbenny.magpluswizard.model.ModelCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.Page;

/**
 * A fragment that shows one wizard page. It is created with the page key in its arguments
 * ("key") and lives in the child fragment manager of a WizardFragment, which it reaches as
 * callbacks.
 */
public class WizardPageFragment extends Fragment {
    protected PageFragmentCallbacks callbacks;
    protected Page page;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement PageFragmentCallbacks: a different parent throws
        // ClassCastException, and no parent leaves callbacks null.
        callbacks = (PageFragmentCallbacks) getParentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the "key" argument; an unknown key leaves page null.
        page = callbacks.getPage(getArguments().getString("key"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A page fragment that listened to the model stops when it leaves.
        if (this instanceof ModelCallbacks) {
            callbacks.getWizardModel().unregisterListener((ModelCallbacks) this);
        }
    }
}
