/*
 * Registers the device with Google Cloud Messaging off the main thread for a GcmRegistrar, then
 * hands the new id back to it. The task reads and writes the registrar's public fields directly.
 * It creates the messaging client if it is missing and stores the returned id in registrationId.
 * It then calls sendRegistrationToBackend and saves the id with the current app version in the
 * same preferences that getRegistrationId reads.
 */
package com.alvavex.svenbenny.applib.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.applib.StringResources;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class GcmRegisterTask extends AsyncTask<Void,Void,Void> {

final GcmRegistrar registrar;
    GcmRegisterTask(GcmRegistrar gcmregistrar)
    {
        super();
        registrar = gcmregistrar;
    }


    @Override
    protected final Void doInBackground(Void... params)
    {
       return registerWithGcm();
    }

    /**
     * Sender ids come from two string resources, each added only when its ReaderActivity flag is
     * on, so with both flags on register receives a two-element array. An empty list ends the task
     * before register is called. register blocks on the network, which is why this runs inside
     * doInBackground.
     */
    private Void registerWithGcm()
    {
        try
        {
            if(registrar.gcm == null)
                registrar.gcm = GoogleCloudMessaging.getInstance(registrar.context);

            String appboy = registrar.context.getResources().getString(StringResources.com_appboy_push_gcm_sender_id);
            String serviceplus = registrar.context.getResources().getString(StringResources.push_gcm_sender_id);

            List<String> senderIds = new ArrayList<String>();

            if(ReaderActivity.appboyEnabled && !senderIds.contains(appboy)) {
                // appboy sender id
                senderIds.add(appboy);
            }

            if(ReaderActivity.pushEnabled && !senderIds.contains(serviceplus)) {
                // serviceplus sender id
                senderIds.add(serviceplus);
            }

            if(senderIds.isEmpty())
            {
                Logger.warn(GcmRegistrar.TAG, "No senderIds available");
                return null;
            }
            String szSenderIds[] = new String[senderIds.size()];

            registrar.registrationId = registrar.gcm.register(senderIds.toArray(szSenderIds));
            registrar.sendRegistrationToBackend();

            // The id is saved after the backend call, and storing the app version lets
            // getRegistrationId discard this id after an upgrade.
            final SharedPreferences prefs = registrar.context.getSharedPreferences(GcmRegistrar.ITEM_PREF_REGISTRATION_ID, Context.MODE_PRIVATE);

            int appVersion = GcmRegistrar.getAppVersion(registrar.context);

            Logger.info(GcmRegistrar.TAG, "Saving regId on app version " + appVersion);

            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(GcmRegistrar.ITEM_PREF_REGISTRATION_ID_VALUE, registrar.registrationId);
            editor.putInt(GcmRegistrar.ITEM_PREF_REGISTRATION_ID_APPVERSION, appVersion);
            editor.commit();
        }
        catch(IOException ex)
        {
            // On failure nothing is saved and registrationId keeps its previous value.
            Logger.error(GcmRegistrar.TAG, "Unable to register gcm", ex);
        }
        return null;
    }

}
