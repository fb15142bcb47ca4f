/*
 * Wizard model that builds the export wizard's five pages in a fixed order: album selection,
 * compression, connect, export and done. Each page gets a title and a description from string
 * resources, plus a literal key. ExportWizardFragment compares against three of these keys
 * ("select_albums_page", "compression_page", "done_page"), so renaming one silently breaks its
 * navigation handling. Only the first two pages are marked required, which means the Next button
 * waits for them to be complete.
 */
package com.alvavex.svenbenny.whitelabelapplication.importwizard;

import android.content.Context;
import android.content.res.Resources;

import com.alvavex.svenbenny.magpluswizard.model.Page;
import com.alvavex.svenbenny.magpluswizard.model.PageList;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.serendipity.voguethailand.R;

import java.util.Collection;

public final class ExportPagesProvider extends WizardModel {
    public ExportPagesProvider(Context paramContext) {
        super(paramContext);
    }

    protected final PageList createPages()
    {
        // IssueManager's full product list becomes the selection page's initial data.
        Collection<ProductInfo> localCollection = IssueManager.getInstance().getAllProducts();
        Resources resources = this.context.getResources();
        // The array size must match the five slots filled below, because an unfilled slot would
        // reach PageList as null.
        Page[] pageArray = new Page[5];

        BasePage selectAlbumsPage =
                new SelectAlbumsPage(this, this, resources.getString(R.string.export_select_albums_page_title), "select_albums_page")
                        .withAlbums(localCollection);
        selectAlbumsPage.description = resources.getString(R.string.export_select_albums_page_description);
        // setRequired returns the page, so it can be stored directly. A required page keeps Next
        // disabled until its isComplete returns true.
        pageArray[0] = selectAlbumsPage.setRequired(true);

        BasePage compressionPage =
                new CompressionPage(this, this, resources.getString(R.string.export_compression_page_title), "compression_page");
        compressionPage.description = resources.getString(R.string.export_compression_page_description);
        pageArray[1] = compressionPage.setRequired(true);

        BasePage connectPage =
                new ConnectPage(this, this, resources.getString(R.string.export_connect_page_title), "connect_page");
        connectPage.description = resources.getString(R.string.export_connect_page_description);
        // Left optional, so Next is enabled here whatever this page's completion state.
        pageArray[2] = connectPage;

        BasePage exportPage =
                new ExportPage(this, this, resources.getString(R.string.export_export_page_title), "export_page");
        exportPage.description = resources.getString(R.string.export_export_page_description);
        pageArray[3] = exportPage;

        BasePage donePage =
                new DonePage(this, this, resources.getString(R.string.export_done_page_title), "done_page");
        donePage.description = resources.getString(R.string.export_done_page_description);
        pageArray[4] = donePage;

        // The array order is the order the pager shows the pages.
        return new PageList(pageArray);
    }
}
