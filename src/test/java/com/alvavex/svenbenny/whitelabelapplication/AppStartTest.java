/*
 * Starts the app under Robolectric with Device as the application and checks one launch end to
 * end. It waits for IssueManager's catalogue to hold product 101 of type 0, then builds
 * WhiteLabelActivity, waits for the issues screen and the unpacked demo file, and taps the
 * drawer's last row to reach the About screen. Each check sits behind Await.until because loading
 * and fragment changes finish asynchronously.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.alvavex.svenbenny.Await;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.fragments.AboutFragment;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesHostFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The app as a user starts it: WhiteLabelApplication and WhiteLabelActivity under Robolectric, against the
 * ServicePlus server replacement at the address in service_plus_url.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.class)
public class AppStartTest {
    @Test
    public void appStartsWithTheLibraryFromTheServerTheDemoIssueAndTheDrawer() {
        IssueManager manager = IssueManager.getInstance();
        // The catalogue fills asynchronously, so reading it at once could give null at the next
        // line.
        Await.until(() -> manager.products.findByIdAndType(101, 0) != null);
        assertEquals("Demo issue", manager.products.findByIdAndType(101, 0).title);

        ActivityController<WhiteLabelActivity> controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        WhiteLabelActivity activity = controller.get();
        // The demo issue unpacks, and the start screen named by brand_start_in ("Library") comes up.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag(WhiteLabelActivity.issuesTitle) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(WhiteLabelActivity.issuesTitle)
                instanceof IssuesHostFragment);
        assertTrue(new File(activity.getFilesDir(), "demo/demo/issue.xml").isFile());

        ListView drawer = activity.drawerList;
        // The About entry is taken to be the drawer's last row: with 5 rows, index 4.
        int about = drawer.getCount() - 1;
        // performItemClick needs the row's view, built here from the adapter, and the position is
        // also passed as the row id.
        drawer.performItemClick(drawer.getAdapter().getView(about, null, drawer), about, about);
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag(WhiteLabelActivity.aboutTitle) != null);
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(WhiteLabelActivity.aboutTitle);
        assertTrue(shown instanceof AboutFragment);
        assertNotNull(ServicePlusManager.INSTANCE.library);
        // Runs the activity through its remaining lifecycle so it does not outlive the test.
        controller.pause().stop().destroy();
    }
}
