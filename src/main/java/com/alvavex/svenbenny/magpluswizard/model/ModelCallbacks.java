package com.alvavex.svenbenny.magpluswizard.model;

/**
 * Listens to a wizard's pages: a page's data changed, or a page became the current one.
 */
public interface ModelCallbacks {
    /**
     * WizardModel passes both calls on to each registered listener in the order they registered.
     */
    void onPageChanged(Page page);

    void onPageAdvanced(Page page);
}
