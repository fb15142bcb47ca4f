/*
 * Sets up process-wide services when the app starts. For apps not flagged as single-issue for
 * Amazon or Google, it binds FavoritesService through IssueManager and chooses and initialises a
 * billing provider from the store resource flags. In every case it initialises ServicePlusManager
 * with the brand strings if that has not happened yet. onTerminate undoes the billing setup and
 * the service binding, and setActivity passes the current activity on to BillingManager.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.os.RemoteException;

import com.alvavex.svenbenny.amazon.AmazonPurchaseObserver;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.billing.BillingHelper;
import com.alvavex.svenbenny.billing.impl.InAppBillingHandler;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.serendipity.voguethailand.R;

/**
 * App Library
 * Lese- / Kioskapp
 */
public class WhiteLabelApplication extends Application {
	
	/**
	 * Kept here and also copied into BillingManager by setActivity.
	 */
	Activity activity = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		boolean isSingleIssue = false;
		
        // Either flag marks a single-issue app, which skips both the IssueManager and the billing
        // setup below.
        if (getResources().getBoolean(R.bool.is_single_issue_app_amazon) 
        		|| getResources().getBoolean(R.bool.is_single_issue_app_google)) {
            isSingleIssue = true;
        }
        
		//Issuemanager
		if (!isSingleIssue) {
			// downloadsEnabled prevents a second bind; onTerminate clears it again after
			// unbinding.
			if (!IssueManager.getInstance().downloadsEnabled) {
				IssueManager iManager = IssueManager.getInstance();
				iManager.context = getApplicationContext();
				// BIND_AUTO_CREATE creates the service if it is not running. The connection is
				// kept on IssueManager so that onTerminate can unbind it.
				iManager.context.bindService(new Intent(iManager.context, FavoritesService.class),
						iManager.connection, Context.BIND_AUTO_CREATE);
				iManager.downloadsEnabled = true;
			}
		}

		// Billing
		if (!isSingleIssue) {
			if (!BillingManager.getInstance().isBillingAvailable()) {
	            // Example: if store_amazon is true, storeType is 1 even when store_google is also
	            // true. If neither flag is set, storeType is 0.
	            int storeType = 0;
	            if (getResources().getBoolean(R.bool.store_amazon)) {
	                storeType = 1;
	            } else if (getResources().getBoolean(R.bool.store_google)) {
	                storeType = 2;
	            }
	            BillingManager billing = BillingManager.getInstance();
	            Context applicationContext = getApplicationContext();
	            // Registers only if not registered already, so billing events are not delivered
	            // twice.
	            if (!de.greenrobot.event.EventBus.getDefault().isRegistered(billing)) {
	                de.greenrobot.event.EventBus.getDefault().register(billing);
	            }
	            BillingManager.storeType = storeType;
	            BillingHelper handler = BillingManager.billing;
	            // handlerType takes the same value as storeType, and it chooses which provider to
	            // create.
	            int handlerType;
	            if (storeType == 1) {
	                handlerType = 1;
	            } else if (storeType == 2) {
	                handlerType = 2;
	            } else {
	                handlerType = 0;
	            }
	            // A provider is created only once per process. With type 0 no provider is made and
	            // billing is marked not ready.
	            if (BillingHelper.provider == null) {
	                if (handlerType == 0) {
	                    BillingHelper.ready = false;
	                } else if (handlerType == 1) {
	                    BillingHelper.provider = new AmazonPurchaseObserver(applicationContext);
	                } else if (handlerType == 2) {
	                    // The debug flag is copied before the Google handler is created.
	                    InAppBillingHandler.DEBUG = BillingHelper.debugLogging;
	                    BillingHelper.provider = new InAppBillingHandler();
	                }
	                if (BillingHelper.provider != null) {
	                    BillingHelper.provider.initialize(applicationContext, null, handler);
	                }
	            }
	        }
		}
		
		// ServicePlus not yet initialized
		if (!ServicePlusManager.INSTANCE.initialized) {
			
			Context context = getApplicationContext();
			Resources res = context.getResources();
			
            // The store label comes from BillingManager, so the billing store settings should
            // already be in place.
            ServicePlusManager.INSTANCE.initialize(context, 
            		res.getString(R.string.brand_id),
            		res.getString(R.string.brand_app_name),
            		res.getString(R.string.brand_api_key), 
            		BillingManager.getStoreLabel(getApplicationContext()),
            		res.getString(R.string.service_plus_url));
        }
	}

	@Override
	public void onTerminate() {
		// Unregisters billing from EventBus and marks it not ready before disposing the helper.
		if (BillingManager.getInstance().isBillingAvailable()) {
			BillingManager billing = BillingManager.getInstance();
			de.greenrobot.event.EventBus.getDefault().unregister(billing);
			billing.ready = false;
			if (BillingManager.billing != null) {
				BillingHelper.dispose();
			}
		}
		
		//IssueManager Release
		if (IssueManager.getInstance().downloadsEnabled) {
			IssueManager iManager = IssueManager.getInstance();
			// Sends what=2 with the reply messenger. A RemoteException is ignored so that the
			// unbind below still runs.
			Message message = Message.obtain(null, 2);
			message.replyTo = iManager.replyMessenger;
			try {
				iManager.serviceMessenger.send(message);
			} catch (RemoteException e) {
			}
			iManager.context.unbindService(iManager.connection);
			iManager.downloadsEnabled = false;
			// Clearing the context and downloadsEnabled lets onCreate's guard bind again later.
			iManager.context = null;
		}
	}
	
	 /**
	  * BillingManager receives the same activity, and any later call replaces it.
	  */
	 public final void setActivity(Activity activity){
	        this.activity = activity;
	        BillingManager bm = BillingManager.getInstance();
	        bm.activity = this.activity;
	    }
}
