/*
 * Wizard model page for decompression. Its fragment comes from the exportwizard ImportPage class,
 * and it reports itself complete once its data holds true under done.
 */
package com.alvavex.svenbenny.whitelabelapplication.importwizard;

import com.alvavex.svenbenny.magpluswizard.model.ModelCallbacks;
import com.alvavex.svenbenny.magpluswizard.ui.WizardPageFragment;

public final class DecompressionPage extends BasePage {
	final ImportWizard wizard;

	public DecompressionPage(ImportWizard wizard, ModelCallbacks parent, String title, String name) {
		super(parent, title, name);
		this.wizard = wizard;
	}

	@Override
	public final WizardPageFragment createFragment() {
		return com.alvavex.svenbenny.whitelabelapplication.exportwizard.ImportPage.newInstance(this.key);
	}

	@Override
	public final boolean isComplete() {
		return this.data.getBoolean("done");
	}
}
