/*
 * Final wizard page, which creates a DoneFragment for its key. Its constructor is protected and is
 * called by ExportPagesProvider in the same package; the wizard fragments replace the Next handler
 * on this page's key.
 */
package com.alvavex.svenbenny.whitelabelapplication.importwizard;

import com.alvavex.svenbenny.magpluswizard.fragments.WizardPageFragment;
import com.alvavex.svenbenny.magpluswizard.model.ModelCallbacks;
import com.alvavex.svenbenny.whitelabelapplication.exportwizard.DoneFragment;

public final class DonePage extends BasePage {
    final ExportPagesProvider provider;

    protected DonePage(ExportPagesProvider provider, ModelCallbacks parent, String title, String tag) {
        super(parent, title, tag);
        this.provider = provider;
    }

    @Override
    public final WizardPageFragment createFragment() {
        return DoneFragment.newInstance(this.key);
    }
}
