package com.alvavex.svenbenny.magpluswizard.model;

/**
 * ModelCallbacks under its other names: onWizardUpdated is onPageChanged, onWizardPageSelected is
 * onPageAdvanced.
 */
public interface WizardCallbacks extends ModelCallbacks {
    void onWizardUpdated(Page page);

    void onWizardPageSelected(Page page);

    /**
     * Implementers write only the two named methods; overriding these defaults cuts them off.
     */
    @Override
    default void onPageChanged(Page page) {
        onWizardUpdated(page);
    }

    @Override
    default void onPageAdvanced(Page page) {
        onWizardPageSelected(page);
    }
}
