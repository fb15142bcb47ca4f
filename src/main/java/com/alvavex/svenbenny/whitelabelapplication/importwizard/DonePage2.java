/*
 * Wizard model page for the last import step. It keeps a reference to its ImportWizard and creates
 * an ImportDonePage fragment bound to this page's key.
 */
package com.alvavex.svenbenny.whitelabelapplication.importwizard;

import com.alvavex.svenbenny.magpluswizard.model.ModelCallbacks;
import com.alvavex.svenbenny.magpluswizard.ui.WizardPageFragment;
import com.alvavex.svenbenny.whitelabelapplication.exportwizard.ImportDonePage;

public final class DonePage2 extends BasePage {
  final ImportWizard wizard;
  
  public DonePage2(ImportWizard wizard, ModelCallbacks parent, String title, String name) {
    super(parent, title, name);
    this.wizard = wizard;
  }
  
  @Override
  public final WizardPageFragment createFragment() {
    return ImportDonePage.newInstance(key);
  }
}
