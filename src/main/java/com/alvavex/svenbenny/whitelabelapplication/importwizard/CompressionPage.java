/*
 * Wizard page for the compression step. It creates an ExportCompressFragment bound to this page's
 * key, and it counts as complete once its data holds true under "done".
 */
package com.alvavex.svenbenny.whitelabelapplication.importwizard;

import com.alvavex.svenbenny.magpluswizard.fragments.WizardPageFragment;
import com.alvavex.svenbenny.magpluswizard.model.ModelCallbacks;
import com.alvavex.svenbenny.whitelabelapplication.exportwizard.ExportCompressFragment;

public final class CompressionPage extends BasePage {
    final ExportPagesProvider provider;

    public CompressionPage(ExportPagesProvider provider, ModelCallbacks parent, String title, String tag) {
        super(parent, title, tag);
        this.provider = provider;
    }

    @Override
    public final WizardPageFragment createFragment() {
        return ExportCompressFragment.newInstance(this.key);
    }

    @Override
    public final boolean isComplete() {
        // A missing "done" entry reads as false, so a new page is incomplete, and because the
        // provider marks it required, Next stays disabled.
        return this.data.getBoolean("done");
    }
}
