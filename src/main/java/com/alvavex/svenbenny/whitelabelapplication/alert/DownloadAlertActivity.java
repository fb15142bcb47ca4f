/*
 * Confirms a product download. The positive button starts the download through IssueManager, and
 * the negative button cancels the dialog.
 */
package com.alvavex.svenbenny.whitelabelapplication.alert;

import android.content.DialogInterface;

import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;

public class DownloadAlertActivity extends BaseAlertActivity {
	public static String EXTRA_PRODUCT = "product";

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			ProductInfo product = (ProductInfo) info.getExtra(EXTRA_PRODUCT, ProductInfo.class.getClassLoader());
			// Looks up the current product record by issue id and product type, because the extra
			// holds an unparcelled object.
			ProductInfo freshProduct = IssueManager.getInstance().products.findByIdAndType(product.issueId, product.productType);
			IssueManager.getInstance().startDownload(freshProduct);
			finishIfLegacy();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			dialog.cancel();
		}
	}
}
