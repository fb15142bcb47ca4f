/*
 * Confirms cancelling a product download. On the positive button it removes the download from the
 * download manager and, when that removal reports entries removed, has IssueManager handle the
 * current product record. The negative button cancels the dialog, which ends the activity through
 * the base class listeners.
 */
package com.alvavex.svenbenny.whitelabelapplication.alert;

import android.content.DialogInterface;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

public class CancelAlertActivity extends BaseAlertActivity {
	public static String EXTRA_PRODUCT = "product";

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			ProductInfo product = (ProductInfo) info.getExtra(EXTRA_PRODUCT, ProductInfo.class.getClassLoader());

			ServicePlusManager servicePlusManager = ServicePlusManager.INSTANCE;
			long downloadId = product.downloadId;
			// A download id of zero or less is treated as none; removal counts only when the
			// manager reports more than zero entries removed.
			boolean removed = downloadId > 0 && servicePlusManager.downloadManager.remove(downloadId) > 0;

			if (removed) {
				// The product from the extra is unparcelled, so the current record is looked up by
				// issue id and product type before IssueManager acts on it.
				ProductInfo freshProduct = IssueManager.getInstance().products.findByIdAndType(product.issueId, product.productType);
				IssueManager.getInstance().handleDownloadedProduct(freshProduct);
			}

			finishIfLegacy();
		}

		if (which == DialogInterface.BUTTON_NEGATIVE) {
			dialog.cancel();
		}
	}
}
