/*
 * Builds a ProductInfo for each backend issue and merges it into the owner's product list. It then
 * asks the billing layer for store details of the issues that have a store product identifier. It
 * runs on the owner's executor after IssuesLoadListener receives issues, and it needs the
 * ServicePlusManager library to be loaded; without it the task only logs. The list is committed
 * once after the loop, and IssueProductDetailsListener commits again when the store details
 * arrive.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.text.TextUtils;

import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Simple runnable wrapper that contains code to be considered as a background
 * task.
 *
 */
final class ProcessIssuesTask implements Runnable
{
	final IssuesLoadListener outer;
	final List issues;

	ProcessIssuesTask(IssuesLoadListener issuesLoadListener, List list)
	{
		outer = issuesLoadListener;
		issues = list;
	}

	@Override
	public final void run()
	{
		final Library library = ServicePlusManager.INSTANCE.library;
		if (library == null)
		{
			Logger.error(IssueManager.TAG, "Library is null when receiving issues from backend");
		}
		else
		{
			// A null entitlement list simply marks no issue as available below.
			final List<Long> entitlements = library.getEntitlements();
			final List<ProductInfo> newRegularProducts = new ArrayList<ProductInfo>(issues.size());
			for (ServicePlusIssue issue : (List<ServicePlusIssue>) issues)
			{
				final ProductInfo issueProductInfo = new ProductInfo(outer.owner.context);
				issueProductInfo.title = issue.getTitle();
				issueProductInfo.description = issue.getDescription();
				// With store type 0, an issue that has an identifier for store 2 or for store 1 is
				// flagged initialized. The identifier assigned next comes from the current store's
				// name.
				if (BillingManager.getInstance().getStoreType() == 0
						&& (issue.getProductIdentifier(BillingManager.storeNameOf(2)) != null || issue.getProductIdentifier(BillingManager.storeNameOf(1)) != null))
				{
					issueProductInfo.initialized = true;
				}
				issueProductInfo.productIdentifier = issue.getProductIdentifier(BillingManager.getInstance().getStoreName());
				issueProductInfo.issueId = issue.getId();
				// loadState needs issueId to be set first. The fields assigned after it
				// (productType, complete, mibId, extra, showInIssuesGrid) always take the
				// backend's values, whatever was restored. A saved download that has an id and
				// state 2 is restarted.
				issueProductInfo.loadState();
				// Resume a download that was left pending
				if (issueProductInfo.downloadId != -1L && issueProductInfo.downloadState == 2)
				{
					issueProductInfo.startLoading();
				}
				issueProductInfo.productType = 0;
				issueProductInfo.complete = issue.isEntitled();
				issueProductInfo.mibId = issue.getMibId();
				issueProductInfo.extra = issue.getContentUrl();
				issueProductInfo.showInIssuesGrid = true;
				if (ServicePlusManager.INSTANCE.initialized)
				{
					final ServicePlusManager manager = ServicePlusManager.INSTANCE;
					final long publicationId = issueProductInfo.issueId;
					if (!manager.initialized)
					{
						throw new IllegalStateException("ServicePlusManager has not been initialized");
					}
					// The image URL is filled from the app config template: '<id>' becomes the
					// issue id, '<width>' becomes 344 and '<height>' becomes empty. For example,
					// '.../<id>?w=<width>&h=<height>' for issue 42 gives '.../42?w=344&h='. With
					// no app config the URL stays null.
					issueProductInfo.imageUrl = manager.appConfig == null ? null
							: manager.appConfig.getIssueImageUrlTemplate().replace("<id>", String.valueOf(publicationId))
							.replace("<width>", "344").replace("<height>", "");
					// The id is appended directly with no separator, e.g. issuesDir 'issues/' and
					// id 42 give 'issues/42'.
					issueProductInfo.directoryPath = ServicePlusManager.INSTANCE.issuesDir + String.valueOf(issueProductInfo.issueId);
				}
				issueProductInfo.secondaryImages = new ArrayList<String>();
				if (issue.getPreviewImages() != null)
				{
					issueProductInfo.secondaryImages.addAll(issue.getPreviewImages());
				}
				if (issue.getReleaseDate() != null)
				{
					try
					{
						// The date is parsed as UTC. A string that does not match the pattern
						// leaves publicationDate unset and only prints the stack trace.
						final SimpleDateFormat releaseDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
						releaseDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
						issueProductInfo.publicationDate = releaseDateFormat.parse(issue.getReleaseDate());
					} catch (ParseException e)
					{
						e.printStackTrace();
					}
				}
				// issueId is autoboxed to Long for the lookup, so issue 42 matches an entitlement
				// entry of 42.
				if (entitlements != null && entitlements.contains(issueProductInfo.issueId))
				{
					issueProductInfo.markAvailable(true);
				}
				outer.owner.products.toggleProduct(issueProductInfo);
				// Only issues with a store identifier are queried for store details. An issue
				// without one that is not already owned is hidden from the issues grid.
				if (!TextUtils.isEmpty(issueProductInfo.productIdentifier))
				{
					newRegularProducts.add(issueProductInfo);
				}
				else if (!issueProductInfo.complete)
				{
					issueProductInfo.showInIssuesGrid = false;
				}
			}
			// The commit saves the merged list without waiting for the store details; the listener
			// applies those details and commits again.
			BillingManager.getInstance().queryProductDetails(newRegularProducts, new IssueProductDetailsListener(this));
			outer.owner.products.commit();
		}
	}
}
