/*
 * Wizard model page for the import introduction. It keeps a reference to its ImportWizard and
 * creates an ImportIntroPage fragment bound to this page's key.
 */
package com.alvavex.svenbenny.whitelabelapplication.importwizard;

import com.alvavex.svenbenny.magpluswizard.model.ModelCallbacks;
import com.alvavex.svenbenny.magpluswizard.ui.WizardPageFragment;
import com.alvavex.svenbenny.whitelabelapplication.exportwizard.ImportIntroPage;

public final class IntroductionPage extends BasePage {
  final ImportWizard wizard;
  
  public IntroductionPage(ImportWizard wizard, ModelCallbacks parent, String title, String name) {
    super(parent, title, name);
    this.wizard = wizard;
  }
  
  @Override
  public final WizardPageFragment createFragment() {
    return ImportIntroPage.newInstance(key);
  }
}
