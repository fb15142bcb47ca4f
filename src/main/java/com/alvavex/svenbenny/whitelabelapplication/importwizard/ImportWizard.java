/*
 * Builds the five-page import wizard in a fixed order: introduction, connect, import,
 * decompression and done. Each page gets a title and a description from string resources and a
 * string key. Only the decompression page is marked required, and that page counts as complete
 * once its data holds done as true.
 */
package com.alvavex.svenbenny.whitelabelapplication.importwizard;

import android.content.Context;
import android.content.res.Resources;

import com.alvavex.svenbenny.magpluswizard.model.Page;
import com.alvavex.svenbenny.magpluswizard.model.PageList;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;
import com.serendipity.voguethailand.R;

public final class ImportWizard extends WizardModel {
  public ImportWizard(Context context) {
    super(context);
  }

  @Override
  protected final PageList createPages() {
    Resources r = context.getResources();
    // The array index of each page sets the order in which the wizard shows it.
    Page[] pages = new Page[5];
    
    BasePage introductionPage = new IntroductionPage(this, this,
        r.getString(R.string.import_introduction_page_title), "introduction_page");
    introductionPage.description = r.getString(R.string.import_introduction_page_description);
    pages[0] = introductionPage;
    BasePage connectPage = new ConnectPage2(this, this,
        r.getString(R.string.import_connect_page_title), "connect_page");
    connectPage.description = r.getString(R.string.import_connect_page_description);
    pages[1] = connectPage;
    BasePage importPage = new ImportPage(this, this,
        r.getString(R.string.import_import_page_title), "import_page");
    importPage.description = r.getString(R.string.import_import_page_description);
    pages[2] = importPage;
    BasePage decompressionPage = new DecompressionPage(this, this,
        r.getString(R.string.import_decompression_page_title), "decompression_page");
    decompressionPage.description = r.getString(R.string.import_decompression_page_description);
    // setRequired returns the page, so it is marked required and stored in one step.
    pages[3] = decompressionPage.setRequired(true);
    BasePage donePage = new DonePage2(this, this,
        r.getString(R.string.import_done_page_title), "done_page");
    donePage.description = r.getString(R.string.import_done_page_description);
    pages[4] = donePage;
    return new PageList(pages);
  }
}
