/*
 * Album selection page. withAlbums stores the offered products in the page data under dataKey, and
 * the page creates an ExportSelectPage for its key. It counts as complete once the data holds a
 * non-empty list under "selected".
 */
package com.alvavex.svenbenny.whitelabelapplication.importwizard;

import com.alvavex.svenbenny.magpluswizard.fragments.WizardPageFragment;
import com.alvavex.svenbenny.magpluswizard.model.ModelCallbacks;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.exportwizard.ExportSelectPage;

import java.util.ArrayList;
import java.util.Collection;

public final class SelectAlbumsPage extends BasePage {
    final ExportPagesProvider provider;

    public SelectAlbumsPage(ExportPagesProvider provider, ModelCallbacks parent, String title, String tag) {
        super(parent, title, tag);
        this.provider = provider;
    }

    public final SelectAlbumsPage withAlbums(Collection<? extends ProductInfo> paramCollection) {
        // Copies the collection into a new ArrayList for storage, and returns this so the call can
        // be chained after the constructor.
        this.data.putParcelableArrayList(this.dataKey, new ArrayList<>(paramCollection));
        return this;
    }

    @Override
    public final WizardPageFragment createFragment() {
        return ExportSelectPage.newInstance(this.key);
    }

    @Override
    public final boolean isComplete() {
        // A missing or empty "selected" list leaves the page incomplete, which keeps Next disabled
        // because the provider marks this page required.
        ArrayList localArrayList = this.data.getParcelableArrayList("selected");
        return (localArrayList != null) && (localArrayList.size() > 0);
    }
}
