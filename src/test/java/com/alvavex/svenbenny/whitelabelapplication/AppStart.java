package com.alvavex.svenbenny.whitelabelapplication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;

import com.alvavex.svenbenny.Await;
import com.serendipity.voguethailand.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as the device: `mvn -q test -Dtest=AppStart` starts the ServicePlus server
 * replacement (Device), launches WhiteLabelActivity as the launcher does, prints what the screen shows and saves a
 * picture of the window in target/app-start.png. The plain test run passes over it; AppStartTest checks the start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.class, qualifiers = "w800dp-h1280dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Runs the app's start as the launcher does; the plain test run passes over it.
     */
    @Test
    public void start() throws IOException {
        // setup() takes the activity through create, start, resume and visible, so the window has
        // a size before it is drawn below.
        WhiteLabelActivity activity = Robolectric.buildActivity(WhiteLabelActivity.class).setup().get();
        Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag(WhiteLabelActivity.issuesTitle) != null);
        // Waiting for issue 101 as well means the printout and the picture show the catalogue, not
        // only the demo.
        Await.until(() -> IssueManager.getInstance().products.findByIdAndType(101, 0) != null);
        Await.settle();

        System.out.println("Action bar: " + activity.getActionBar().getTitle());
        ListView drawer = activity.drawerList;
        // Only Pair rows are printed, by their second element; other rows are skipped.
        for (int position = 0; position < drawer.getCount(); position++) {
            Object row = drawer.getItemAtPosition(position);
            if (row instanceof Pair) {
                System.out.println("Drawer: " + ((Pair<?, ?>) row).second);
            }
        }
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        System.out.println("Screen: " + screen.getTag() + " (" + screen.getClass().getSimpleName() + ")");

        View window = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw() give real pixels; the size follows the w800dp-h1280dp
        // qualifiers.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/app-start.png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }
}
