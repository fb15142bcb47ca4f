package com.alvavex.svenbenny.whitelabelapplication;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.android.vending.billing.InAppBillingService;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;

import serviceplusserver.ServicePlusServer;

/**
 * WhiteLabelApplication on a device where the ServicePlus server replacement answers at the address in
 * service_plus_url, binding FavoritesService reaches the service (Robolectric binds to a null binder unless told),
 * and the Play Store is installed (its stand-in answers the app's billing bind intent; nothing is on sale or owned
 * unless a test's prepare() says so). Each test class runs in a fresh process (the pom's reuseForks), as each app
 * start does.
 */
public class Device extends WhiteLabelApplication {
    /**
     * Must match the app's billing bind intent in both action and package, for resolving and for
     * binding alike.
     */
    static final Intent PLAY = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");
    public static ServicePlusServer server;
    public static InAppBillingService play;

    /** The server's data. */
    File data() {
        return new File("stubs/serviceplus-data");
    }

    /** What a test puts on the device before the app starts: goods on sale, earlier purchases, files. */
    void prepare() {
    }

    @Override
    public void onCreate() {
        try {
            // One server per process: a second application start in the same process reuses it.
            if (server == null) {
                server = ServicePlusServer.start(18089, data());
            }
        } catch (IOException e) {
            // onCreate() cannot throw IOException; an AssertionError fails the test at the app's
            // start.
            throw new AssertionError(e);
        }
        FavoritesService service = Robolectric.setupService(FavoritesService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, FavoritesService.class),
                service.onBind(new Intent()));
        // After this, resolving PLAY finds a service in com.android.vending, as when the Play
        // Store is installed.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = InAppBillingService.class.getName();
        shadowOf(getPackageManager()).addResolveInfoForIntent(PLAY, info);
        play = Robolectric.setupService(InAppBillingService.class);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(PLAY,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), play.onBind(PLAY));
        // Comes after server and play exist, since prepare() puts goods and records on them, and
        // before super.onCreate(), so the app finds them when it starts.
        prepare();
        super.onCreate();
    }
}
