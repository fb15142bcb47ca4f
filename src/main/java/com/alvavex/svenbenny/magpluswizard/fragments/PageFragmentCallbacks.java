package com.alvavex.svenbenny.magpluswizard.fragments;

import com.alvavex.svenbenny.magpluswizard.model.Page;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;

/**
 * What a page fragment asks of the wizard fragment that holds it.
 */
public interface PageFragmentCallbacks {
    WizardModel getWizardModel();

    /**
     * Returns null when no page has this key.
     */
    Page getPage(String key);
}
