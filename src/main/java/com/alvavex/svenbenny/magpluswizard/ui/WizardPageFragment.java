package com.alvavex.svenbenny.magpluswizard.ui;

/**
 * The page fragment of the wizard framework under its other name.
 */
public class WizardPageFragment extends com.alvavex.svenbenny.magpluswizard.fragments.WizardPageFragment {
}
