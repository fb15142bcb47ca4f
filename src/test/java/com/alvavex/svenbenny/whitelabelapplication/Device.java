package com.alvavex.svenbenny.whitelabelapplication;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.alvavex.svenbenny.applib.services.FavoritesService;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;

import serviceplusserver.ServicePlusServer;

/**
 * WhiteLabelApplication on a device where the ServicePlus server replacement answers at the address in
 * service_plus_url, and where binding FavoritesService reaches the service (Robolectric binds to a null binder
 * unless told). Each test class runs in a fresh process (the pom's reuseForks), as each app start does.
 */
public class Device extends WhiteLabelApplication {
    public static ServicePlusServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = ServicePlusServer.start(18089, new File("stubs/serviceplus-data"));
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        FavoritesService service = Robolectric.setupService(FavoritesService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, FavoritesService.class),
                service.onBind(new Intent()));
        super.onCreate();
    }
}
