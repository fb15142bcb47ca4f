/*
 * Keeps one process-wide holder for the device's messaging registration id and pushes that id to
 * the Appboy SDK and to ServicePlusManager, each only when its ReaderActivity flag is on.
 * getInstance builds it around the application context and subscribes it to the default EventBus.
 * Its onEvent handlers then either start GcmRegisterTask when no id is held or resend the held id.
 * The id lives in the registrationId field and, with the app version, in private shared
 * preferences, from which getRegistrationId reads it back. A failed ServicePlus save retries after
 * ten seconds.
 */
package com.alvavex.svenbenny.applib.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import com.appboy.Appboy;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.applib.ui.NetworkUtils;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.SubscriptionListener;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;

public class GcmRegistrar {
	static final String TAG = GcmRegistrar.class.getSimpleName();

	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile GcmRegistrar instance = null;
	
	public static boolean appboyEnabled = false;

	public GoogleCloudMessaging gcm;
	public Context context;
	public String registrationId;

	public boolean ready;

	/**
	 * Retry posted from onFailure: when the field is empty it falls back to the stored id, and it
	 * stops if that is also empty or belongs to another app version.
	 */
	Runnable retryRegistration = new Runnable() {
		@Override
		public void run() {
			if (context != null) {
				
				if(TextUtils.isEmpty(registrationId)) {
					registrationId = getRegistrationId();
					
					if(TextUtils.isEmpty(registrationId)) {
						Logger.warn(TAG, "Unable to get gcm id, abort registration");
						return;
					}
				}
				
				sendRegistrationToBackend();
			} else {
				Logger.warn(TAG, "Context was null when trying to register gcm id");
			}
		}
	};

	/**
	 * Stores whether opening the session succeeded in this class's own static appboyEnabled, which
	 * is separate from ReaderActivity.appboyEnabled.
	 */
	public static void startAppboySession(Activity activity) {
		if(ReaderActivity.appboyEnabled) {
			GcmRegistrar.appboyEnabled = Appboy.getInstance(activity).openSession(activity);
		}
	}

	public static void stopAppboyInAppMessages(Activity activity) {
		if(ReaderActivity.appboyEnabled) {
			com.appboy.ui.e.a_2.a().b(activity);
		}
	}

	public static void stopAppboySession(Activity activity) {
		if(ReaderActivity.appboyEnabled) {
			Appboy.getInstance(activity).closeSession(activity);
		}
	}

	private GcmRegistrar(Context ctx) {
		context = ctx;
		ready = false;
		EventBus.getDefault().register(this);
	}

	public static GcmRegistrar getInstance(Context ctx) {
		if(instance == null) {
			synchronized (GcmRegistrar.class) {
				if(instance == null) {
					// Holding the application context keeps the singleton from retaining whichever
					// Activity first asked for it.
					instance = new GcmRegistrar(ctx.getApplicationContext());
				}
			}
		}

		return instance;
	}

	/**
	 * @param activity activity to show dialog on if not null
	 */
	public boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		// Any result other than success returns false; a dialog is shown only when an activity is
		// given and the error is user-recoverable.
		if (resultCode != 0) {
			if (activity != null && GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
						9000).show();
			} else {
				Logger.info(TAG, "This device is not supported.");

				return false;
			}

			return false;
		}

		return true;
	}

	/**
	 * Gets the stored registration id for the application on the GCM service, if there is one.
	 *
	 * @return registration id, or empty string if none is stored for the current app version.
	 */
	public String getRegistrationId() {
		final SharedPreferences prefs = context.getSharedPreferences(ITEM_PREF_REGISTRATION_ID, Context.MODE_PRIVATE);
		// The empty default lets a missing entry and an empty stored value take the same path.
		String registrationId = prefs.getString(ITEM_PREF_REGISTRATION_ID_VALUE, "");

		if(registrationId.isEmpty()) {
			Logger.info(TAG, "Registration not found.");

			return "";
		}

		// A stored id is treated as missing once the app version has changed.
		int registeredVersion = prefs.getInt(ITEM_PREF_REGISTRATION_ID_APPVERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);

		if(registeredVersion != currentVersion) {
			Logger.info(TAG, "App version changed.");

			return "";
		}

		return registrationId;
	}

	/**
	 * @return application's version code from the {@code PackageManager}.
	 */
	static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);

			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The checked lookup failure is rethrown unchecked, so callers need no handler.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public void registerInBackground() {
		// Each call creates a fresh task, since an AsyncTask instance can be executed only once.
		AsyncTask<Void, Void, Void> task = new GcmRegisterTask(this);

		// Execute the task.
		task.execute();
	}

	static final String ITEM_PREF_REGISTRATION_ID = "gcm_pref_registration_id";
	static final String ITEM_PREF_REGISTRATION_ID_VALUE = "gcm_registration_id";
	static final String ITEM_PREF_REGISTRATION_ID_APPVERSION = "gcm_appVersion";

	/**
	 * Callback for saveGcmRegistration, where only failure leads to further action: the delayed
	 * retryRegistration.
	 */
	private SubscriptionListener registrationListener = new SubscriptionListener() {
		@Override
		public void onEmpty() {
			Logger.info(TAG, "Successfully registered gcm id.");
		}

		@Override
		public void onFailure() {
			Logger.info(TAG, "Failed to register gcm id.");

			// retry in 10 sec
			new Handler().postDelayed(retryRegistration, 10000);
		}
	};

	/**
	 * Sends the held id and does nothing when it is empty. For ServicePlus the save is attempted
	 * only once the manager is initialized and has its app config. Before then, when offline, it
	 * posts a NetworkConnectivityEvent asking for the broadcast receiver, and a later event with
	 * hasConnection makes onEvent try again. When online but unconfigured it waits for
	 * ServicePlusGetAppConfigCompleteEvent.
	 */
	public final void sendRegistrationToBackend() {
		if(TextUtils.isEmpty(registrationId)) {
			Logger.info(TAG, "Registration id was empty(" + registrationId + "), unable to register with backend.");
			return;
		}

		if(ReaderActivity.appboyEnabled) {
			Appboy.getInstance(context)
					.registerAppboyGcmMessages(registrationId);
		}

		if (ReaderActivity.pushEnabled) {
			if (!ServicePlusManager.INSTANCE.initialized || !ServicePlusManager.INSTANCE.appConfigReceived) {
				if (!NetworkUtils.isNetworkAvailable(context)) {
					NetworkConnectivityEvent event = new NetworkConnectivityEvent();
					event.startBroadcastReceiver = true;
					EventBus.getDefault().post(event);
				}
			} else {
				ServicePlusManager.INSTANCE.saveGcmRegistration(registrationId, registrationListener);
			}
		}
	}

	/**
	 * Both handlers follow one rule: nothing happens while ready is false, as it is from
	 * construction. On success or on a connection, an empty id starts a background registration
	 * and a held id is resent.
	 */
	public void onEvent(ServicePlusGetAppConfigCompleteEvent result) {
		if(ready) {
			if (result.success) {
				if (TextUtils.isEmpty(registrationId)) {
					registerInBackground();
				} else {
					sendRegistrationToBackend();
				}
			}
		}
	}

	public void onEvent(NetworkConnectivityEvent event) {
		if(ready) {
			if (event.hasConnection) {
				if (TextUtils.isEmpty(registrationId)) {
					registerInBackground();
				} else {
					sendRegistrationToBackend();
				}
			}
		}
	}
}
