/*
 * Wizard model page for the import move step. It keeps a reference to its ImportWizard and creates
 * an ImportMovePage fragment bound to this page's key.
 */
package com.alvavex.svenbenny.whitelabelapplication.importwizard;

import com.alvavex.svenbenny.magpluswizard.model.ModelCallbacks;
import com.alvavex.svenbenny.magpluswizard.ui.WizardPageFragment;
import com.alvavex.svenbenny.whitelabelapplication.exportwizard.ImportMovePage;

public final class ImportPage extends BasePage {
  final ImportWizard wizard;
  
  public ImportPage(ImportWizard wizard, ModelCallbacks parent, String title, String name) {
    super(parent, title, name);
    this.wizard = wizard;
  }
  
  @Override
  public final WizardPageFragment createFragment() {
    return ImportMovePage.newInstance(key);
  }
}
