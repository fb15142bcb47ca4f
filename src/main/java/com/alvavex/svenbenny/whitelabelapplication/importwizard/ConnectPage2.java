/*
 * Wizard model page for the import connect step. It keeps a reference to its ImportWizard and
 * creates an ImportConnectPage fragment bound to this page's key.
 */
package com.alvavex.svenbenny.whitelabelapplication.importwizard;

import com.alvavex.svenbenny.magpluswizard.model.ModelCallbacks;
import com.alvavex.svenbenny.magpluswizard.ui.WizardPageFragment;
import com.alvavex.svenbenny.whitelabelapplication.exportwizard.ImportConnectPage;

public final class ConnectPage2 extends BasePage {
  final ImportWizard wizard;
  
  public ConnectPage2(ImportWizard wizard, ModelCallbacks parent, String title, String name) {
    super(parent, title, name);
    this.wizard = wizard;
  }
  
  @Override
  public final WizardPageFragment createFragment() {
    return ImportConnectPage.newInstance(key);
  }
}
