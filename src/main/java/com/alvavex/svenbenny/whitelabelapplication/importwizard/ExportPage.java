/*
 * Wizard page for the export step, which creates an ExportFragment bound to this page's key.
 * ExportPagesProvider puts it fourth and leaves it optional, so Next stays enabled while it is
 * shown.
 */
package com.alvavex.svenbenny.whitelabelapplication.importwizard;

import com.alvavex.svenbenny.magpluswizard.fragments.WizardPageFragment;
import com.alvavex.svenbenny.magpluswizard.model.ModelCallbacks;
import com.alvavex.svenbenny.whitelabelapplication.exportwizard.ExportFragment;

public final class ExportPage extends BasePage {
    final ExportPagesProvider provider;

    public ExportPage(ExportPagesProvider provider, ModelCallbacks parent, String title, String tag) {
        super(parent, title, tag);
        this.provider = provider;
    }

    @Override
    public final WizardPageFragment createFragment() {
        return ExportFragment.newInstance(this.key);
    }
}
