package com.alvavex.svenbenny.magpluswizard.ui;

/**
 * The page fragment of the wizard framework under its other name.
 */
public class PageFragment extends WizardPageFragment {
}
