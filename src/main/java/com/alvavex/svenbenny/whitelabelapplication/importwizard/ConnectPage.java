/*
 * Wizard page for the connect step, which creates a ConnectFragment bound to this page's key.
 * ExportPagesProvider does not mark it required, so the wizard fragment keeps Next enabled while
 * it is shown.
 */
package com.alvavex.svenbenny.whitelabelapplication.importwizard;

import com.alvavex.svenbenny.magpluswizard.fragments.WizardPageFragment;
import com.alvavex.svenbenny.magpluswizard.model.ModelCallbacks;
import com.alvavex.svenbenny.whitelabelapplication.exportwizard.ConnectFragment;

public final class ConnectPage extends BasePage {
    final ExportPagesProvider provider;

    public ConnectPage(ExportPagesProvider provider, ModelCallbacks parent, String title, String tag) {
        super(parent, title, tag);
        this.provider = provider;
    }

    @Override
    public final WizardPageFragment createFragment() {
        return ConnectFragment.newInstance(this.key);
    }
}
