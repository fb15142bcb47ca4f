package com.alvavex.svenbenny.applib.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.applib.LayoutResources;
import com.alvavex.svenbenny.applib.StyleResources;

/**
 * Displays a dialog showing licenses.
 */
public final class LicensesDialogFragment extends DialogFragment {
    /**
     * Factory method to generate a LicensesDialogFragment.
     * @return LicensesDialogFragment a new instance of LicensesDialogFragment.
     */
    public static LicensesDialogFragment newInstance() {
        // Takes no arguments; the style is set in onCreate().
        return new LicensesDialogFragment();
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style has to be set in onCreate, before the dialog is created, to take effect.
        setStyle(STYLE_NO_TITLE, StyleResources.LicensesPopup);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(
                LayoutResources.license_dialog_fragment,
                container, false);
    }
}
