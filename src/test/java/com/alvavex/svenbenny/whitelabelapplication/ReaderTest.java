package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavex.svenbenny.Await;
import com.alvavex.svenbenny.applib.fragments.IssueFragment;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.mibkit.adapters.IssueFragmentAdapter;
import com.alvavex.svenbenny.mibkit.dialogs.VerticalFragment;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaView;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.TowerScrollView;
import com.serendipity.voguethailand.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader as a user works it, from the app's start: the demo issue in Now Reading, turning pages, the contents,
 * and bookmarking a page with its icon. A tablet, so that the reader's action items stand in the action bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Device.class, qualifiers = "w800dp-h1280dp")
public class ReaderTest {
    ActivityController<WhiteLabelActivity> controller;
    WhiteLabelActivity activity;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        activity = controller.get();
        // The demo issue unpacks and opens under Now Reading; the brand's start screen (the issues) comes up over it.
        Await.until(() -> screen(WhiteLabelActivity.issuesTitle) != null);
    }

    @After
    public void closeApp() {
        controller.pause().stop().destroy();
    }

    @Test
    public void theDemoIssueOpensInNowReadingWithItsVerticals() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        assertEquals(WhiteLabelActivity.nowReadingTitle, top());
        IssueFragment reader = reader();
        assertEquals(activity.getDemoIssuePath(), reader.getArguments().getString(IssueFragment.MIBPath));
        IssueViewPager pager = pager();
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // The cover is the page shown and the one the reader counts as entered.
        assertEquals("cover", page(0).vertical.title);
        assertTrue(page(0).selected);
        assertFalse(page(1).selected);
    }

    @Test
    public void swipingTurnsToTheNextVertical() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        swipeLeft(pager());
        Await.until(() -> page(1).selected);
        assertEquals(1, pager().getCurrentItem());
        assertEquals("story", page(1).vertical.title);
        assertFalse(page(0).selected);

        swipeLeft(pager());
        Await.until(() -> page(2) != null && page(2).selected);
        assertEquals("media", page(2).vertical.title);
        // The last vertical: a further swipe stays there.
        swipeLeft(pager());
        Await.settle();
        assertEquals(2, pager().getCurrentItem());
    }

    @Test
    public void theContentsJumpToAVerticalAndItsBlock() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        actionItem(R.id.tocActionItem).performClick();
        Await.settle();
        Fragment toc = activity.getSupportFragmentManager().findFragmentByTag("toc");
        List<View> links = new ArrayList<>();
        collect(toc.getView(), ClickableAreaView.class, links);
        assertEquals(3, links.size());

        // "jump://story/gallery": the story, scrolled to its gallery block; the contents close.
        links.get(1).performClick();
        Await.until(() -> page(1).selected);
        assertEquals(1, pager().getCurrentItem());
        Await.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("toc"));
        TowerScrollView tower = (TowerScrollView) page(1).getView().findViewById(R.id.TowerView);
        Await.until(() -> tower.getScrollY() > 0);
    }

    @Test
    public void bookmarkingAPageWithItsIconShowsItInFavoritesAndUnbookmarkingRemovesIt() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        swipeLeft(pager());
        Await.until(() -> page(1).selected);
        View icon = page(1).getView().findViewById(R.id.bookmarkIcon);
        assertEquals(0f, icon.getAlpha(), 0f);
        icon.performClick();
        assertEquals(1f, icon.getAlpha(), 0f);

        tapDrawer(WhiteLabelActivity.favoritesTitle);
        GridView grid = (GridView) screen(WhiteLabelActivity.favoritesTitle).getView().findViewById(R.id.favoritesGridView);
        Await.until(() -> grid.getAdapter().getCount() == 1);
        assertEquals(Collections.singletonList("Story"), bookmarks(grid));

        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        View shown = page(1).getView().findViewById(R.id.bookmarkIcon);
        Await.until(() -> shown.getAlpha() == 1f);
        shown.performClick();
        assertEquals(0f, shown.getAlpha(), 0f);

        tapDrawer(WhiteLabelActivity.favoritesTitle);
        GridView after = (GridView) screen(WhiteLabelActivity.favoritesTitle).getView().findViewById(R.id.favoritesGridView);
        Await.until(() -> ((CursorAdapter) after.getAdapter()).getCursor() != null);
        assertEquals(0, after.getAdapter().getCount());
    }

    @Test
    public void theReaderReopensAtThePageItWasLeftWithThatPagesBookmarkShown() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        swipeLeft(pager());
        Await.until(() -> page(1).selected);
        page(1).getView().findViewById(R.id.bookmarkIcon).performClick();
        Await.settle();

        // The user leaves the app and starts it again: the reader comes up, at the story.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        activity = controller.get();
        Await.until(() -> reader() != null && reader().getView() != null);
        assertEquals(WhiteLabelActivity.nowReadingTitle, top());
        assertEquals(1, pager().getCurrentItem());
        Await.until(() -> page(1).selected);
        // The story's icon shows its bookmark from the service; the cover's shows none.
        Await.until(() -> page(1).getView().findViewById(R.id.bookmarkIcon).getAlpha() == 1f);
        assertEquals(0f, page(0).getView().findViewById(R.id.bookmarkIcon).getAlpha(), 0f);
    }

    @Test
    public void aBookmarkTappedInFavoritesTakesTheReaderBackToItsPage() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        swipeLeft(pager());
        Await.until(() -> page(1).selected);
        page(1).getView().findViewById(R.id.bookmarkIcon).performClick();
        swipeLeft(pager());
        Await.until(() -> page(2).selected);

        tapDrawer(WhiteLabelActivity.favoritesTitle);
        GridView grid = (GridView) screen(WhiteLabelActivity.favoritesTitle).getView().findViewById(R.id.favoritesGridView);
        Await.until(() -> grid.getAdapter().getCount() == 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        Await.settle();
        assertEquals(WhiteLabelActivity.nowReadingTitle, top());
        Await.until(() -> page(1).selected);
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void theReadersBookmarkListAddsAndRemovesTheShownPageAndItsIconFollows() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        View icon = page(0).getView().findViewById(R.id.bookmarkIcon);
        Await.until(() -> icon.getAlpha() == 0f);
        actionItem(R.id.bookmarksActionItem).performClick();
        Await.settle();
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("bookmarks");
        ListView rows = (ListView) list.getView().findViewById(R.id.bookmarksListView);

        // "+" bookmarks the page shown: the list has it, and so does the page's icon.
        list.getView().findViewById(R.id.favorites_plus_button).performClick();
        Await.until(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Cover", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.vertical_name)).getText().toString());
        assertEquals(1f, icon.getAlpha(), 0f);
        // Once is enough: a second "+" says so and adds nothing.
        list.getView().findViewById(R.id.favorites_plus_button).performClick();
        Await.settle();
        assertEquals(activity.getString(R.string.favorites_already_added), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows.getAdapter().getCount());

        // The row's remove button takes it out of the list and off the page's icon.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.remove_bookmark_button).performClick();
        Await.until(() -> rows.getAdapter().getCount() == 0);
        assertEquals(0f, icon.getAlpha(), 0f);
    }

    @Test
    public void onAnIssueWithAnOverlayThePagesIconStillBookmarks() throws IOException {
        // The demo given an overlay vertical (its contents), as the app finds it on its next start.
        controller.pause().stop().destroy();
        Path issueXml = new File(activity.getFilesDir(), "demo/demo/issue.xml").toPath();
        String xml = new String(Files.readAllBytes(issueXml), StandardCharsets.UTF_8);
        Files.write(issueXml, xml.replace("<verticals>", "<overlay><vertical link=\"toc\" name=\"Overlay\"/></overlay>\n  <verticals>")
                .getBytes(StandardCharsets.UTF_8));
        controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        activity = controller.get();
        Await.until(() -> reader() != null && reader().getView() != null);
        assertEquals("toc", reader().issue.firstVertical.title);

        // The overlay's page comes without reader callbacks; the cover's icon still bookmarks the cover.
        View icon = page(0).getView().findViewById(R.id.bookmarkIcon);
        Await.until(() -> icon.getAlpha() == 0f);
        icon.performClick();
        Await.until(() -> FavoritesService.getInstance().isBookmarkedInVertical(activity.getDemoIssuePath(), "cover"));
    }

    // Reader parts

    IssueFragment reader() {
        return (IssueFragment) screen(WhiteLabelActivity.nowReadingTitle);
    }

    IssueViewPager pager() {
        return (IssueViewPager) reader().getView().findViewById(R.id.pager);
    }

    /** The vertical at this position, while the pager holds it. */
    VerticalFragment page(int position) {
        return ((IssueFragmentAdapter) pager().getAdapter()).getFragment(position);
    }

    /** A finger drawn from right to left across the view. */
    static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x = view.getWidth() * 0.9f;
        float step = view.getWidth() * 0.07f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 10 * step, y, 0));
        // The page glides into place over the display's frames (Robolectric draws none, so they call computeScroll).
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    // The app's screens

    Fragment screen(String title) {
        return activity.getSupportFragmentManager().findFragmentByTag(title);
    }

    String top() {
        int n = activity.getSupportFragmentManager().getBackStackEntryCount();
        return n == 0 ? null : activity.getSupportFragmentManager().getBackStackEntryAt(n - 1).getName();
    }

    /** Taps the drawer row with this title. */
    void tapDrawer(String title) {
        ListView drawer = activity.drawerList;
        ArrayAdapter<Pair<Integer, String>> rows =
                (ArrayAdapter<Pair<Integer, String>>) ((HeaderViewListAdapter) drawer.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i).second.equals(title)) {
                int position = i + drawer.getHeaderViewsCount();
                drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
                Await.settle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** The action bar item with this id. */
    View actionItem(int id) {
        View item = activity.getWindow().getDecorView().findViewById(id);
        assertTrue(item != null && item.isShown());
        return item;
    }

    static List<String> bookmarks(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.vertical_name)).getText().toString());
        }
        return names;
    }

    static <T> void collect(View view, Class<T> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
