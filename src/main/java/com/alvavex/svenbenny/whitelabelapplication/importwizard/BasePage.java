/*
 * Wizard page base that adds a description string, which ExportPagesProvider sets and the wizard
 * fragments show under each page title.
 */
package com.alvavex.svenbenny.whitelabelapplication.importwizard;

import com.alvavex.svenbenny.magpluswizard.model.ModelCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.Page;

public abstract class BasePage extends Page {
    String description;

    public BasePage(ModelCallbacks parent, String title, String tag) {
        super(parent, title, tag);
    }
}
