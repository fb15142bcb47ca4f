/*
 * Receives the service's replies on the Messenger that IssueManager hands out and marks issues as
 * selected or not. Each message carries the issue's path under issueID, and messages that also
 * carry a verticalID are ignored. Code 3 selects the matching type 0 product, code 4 deselects it,
 * and other codes change nothing.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;

final class IssueMessageHandler extends Handler {
    final IssueManager manager;

    IssueMessageHandler(IssueManager manager) {
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        String issuesDir = ServicePlusManager.INSTANCE.issuesDir;

        Bundle bundle = msg.getData();
        String issueIdString = bundle.getString("issueID");
        String verticalId = bundle.getString("verticalID");
        if (!TextUtils.isEmpty(issueIdString) && !TextUtils.isEmpty(issuesDir)) {
            if (verticalId == null) {
                try {
                    // Removing issuesDir leaves the bare id, so issuesDir plus 1234 becomes 1234;
                    // any other leftover text fails to parse and is only logged.
                    int issueId = Integer.valueOf(issueIdString.replace(issuesDir, "")).intValue();
                    ProductInfo product = manager.products.findByIdAndType((long) issueId, 0);
                    if (msg.what == 3) {
                        product.setSelected(true);
                    } else if (msg.what == 4) {
                        product.setSelected(false);
                    }
                } catch (NumberFormatException e) {
                    Logger.e(IssueManager.TAG, "Unable to get issue id from favorite id");
                }

            }
        }
    }
}
