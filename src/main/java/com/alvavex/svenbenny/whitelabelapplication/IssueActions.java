/*
 * Static helpers shared by the product listeners. One hides a product's view and announces on the
 * EventBus that its badge should go. The other opens an issue by posting whichever event matches
 * what is on disk.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.text.TextUtils;
import android.view.View;

import de.greenrobot.event.EventBus;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.events.DecompressIssueEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.RemoveBadgeEvent;

import java.io.File;

public final class IssueActions {
    public static void hideAndRemoveBadge(ProductInfo product, View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        RemoveBadgeEvent event = new RemoveBadgeEvent();
        event.product = product;
        EventBus.getDefault().post(event);
    }

    public static void openIssue(ProductInfo productInfo) {
        String issuesDir = ServicePlusManager.INSTANCE.issuesDir;
        // issuesDir is joined without a separator, so it must end with one; for example, issuesDir
        // plus 1234 gives the file 1234.mib. When that packed file exists it is decompressed,
        // otherwise the issue is loaded from its folder path if one is set.
        File mibFile = new File(issuesDir + String.valueOf(productInfo.issueId) + ".mib");
        if (mibFile.exists()) {
            EventBus.getDefault().post(new DecompressIssueEvent(mibFile.getPath(), null));
        } else if (!TextUtils.isEmpty(productInfo.directoryPath)) {
            LoadNewMIBEvent event = new LoadNewMIBEvent();
            event.mMIBPath = productInfo.directoryPath;
            EventBus.getDefault().post(event);
        }
    }
}
