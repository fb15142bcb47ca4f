package com.alvavex.svenbenny.whitelabelapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvavex.svenbenny.Await;
import com.alvavex.svenbenny.HostShadows.ShadowShareActionProvider;
import com.alvavex.svenbenny.applib.fragments.IssueFragment;
import com.alvavex.svenbenny.applib.fragments.ValueHolderFragment;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.mibkit.adapters.IssueFragmentAdapter;
import com.alvavex.svenbenny.mibkit.dialogs.VerticalFragment;
import com.alvavex.svenbenny.mibkit.activities.MediaActivity;
import com.alvavex.svenbenny.mibkit.activities.WebViewActivity;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaView;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;
import com.alvavex.svenbenny.mibkit.views.ScrubberDrawer;
import com.alvavex.svenbenny.mibkit.views.ScrubberView;
import com.alvavex.svenbenny.mibkit.views.SlideShowViewPager;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.RectPageIndicator;
import com.alvavex.svenbenny.mibkit.views.TowerScrollView;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.appboy.Appboy;
import com.flurry.android.FlurryAgent;
import com.serendipity.voguethailand.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The reader as a user works it, from the app's start: the demo issue in Now Reading, turning pages, the contents,
 * bookmarking a page with its icon, the links of each kind, the chrome and the scrubber, tower, deck and slideshow,
 * media and the playlist, and the back key. A tablet, so that the reader's action items stand in the action bar.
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
        // The next app start brings up its own server: a test on a device of its own (a sandbox of its own) needs the port.
        Device.server.stop();
        Device.server = null;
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
    public void swipingTurnsToTheNextVertical() throws Exception {
        openStory();
        assertEquals(1, pager().getCurrentItem());
        assertEquals("story", page(1).vertical.title);
        assertFalse(page(0).selected);
        // The issue's page indicator marks it.
        assertEquals(1, indicatorPage());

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
        openStory();
        View icon = page(1).getView().findViewById(R.id.bookmarkIcon);
        assertEquals(0f, icon.getAlpha(), 0f);
        // It stands in the page's corner, on the screen.
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(icon.getGlobalVisibleRect(seen) && seen.width() == icon.getWidth());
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
        openStory();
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
        openStory();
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

    @Test
    public void theCoversLinksJumpToTheNextPageTriggerAnotherLinkAndWriteMail() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        // mailto: the mail apps are offered for the address.
        area(page(0), "mail").performClick();
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:editor@example.com", mail.getDataString());

        // jump://$next turns to the story.
        area(page(0), "next").performClick();
        Await.until(() -> page(1).selected);
        assertEquals(1, pager().getCurrentItem());

        // trigger://toStory, from the cover again, fires the cover's "toStory" link: the story once more.
        pager().setCurrentItem(0);
        Await.until(() -> page(0).selected);
        area(page(0), "triggerStory").performClick();
        Await.until(() -> page(1).selected);
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void theCoversInternalLinksShowTheScrubberOpenBookmarksAndShareThePage() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        ScrubberDrawer drawer = (ScrubberDrawer) reader().getView().findViewById(R.id.scrubber_drawer);
        assertFalse(drawer.drawerOpen);
        area(page(0), "scrubber").performClick();
        assertTrue(drawer.drawerOpen);
        assertTrue(activity.getActionBar().isShowing());

        area(page(0), "bookmarks").performClick();
        Await.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("bookmarks").isVisible());

        // The page is offered to the share apps with its picture and title.
        area(page(0), "share").performClick();
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Cover from Demo", share.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(picture.getPath()).length() > 0);
    }

    @Test
    public void theStorysLinksOpenItsPopupTheBrowserAndTheMediaPage() {
        VerticalFragment story = openStory();
        // popup://info/toggle: the hidden inline popup shows, and hides again.
        story.scrollToBlock("links");
        Await.settle();
        View info = story.getView().findViewById(BlockLayoutUtils.positiveHash("info"));
        assertFalse(info.isShown());
        area(story, "showInfo").performClick();
        Await.settle();
        assertTrue(info.isShown());
        area(story, "showInfo").performClick();
        Await.settle();
        assertFalse(info.isShown());

        // An external http link goes to the browser.
        area(story, "web").performClick();
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/", browser.getDataString());

        area(story, "toMedia").performClick();
        Await.until(() -> page(2) != null && page(2).selected);
    }

    @Test
    public void theMediaPagesLinksPlayTheTuneOpenTheContentsAndTheWebPage() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, reader().issue.playlist.get(0).uri),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        pager().setCurrentItem(2);
        Await.until(() -> page(2) != null && page(2).selected);
        VerticalFragment media = page(2);
        media.scrollToBlock("mediaLinks");
        Await.settle();

        // media://tune/play: the tune is in the issue's playlist, and its player plays it.
        area(media, "playTune").performClick();
        PlaylistPlayer playlist = (PlaylistPlayer) ValueHolderFragment.getOrAdd(activity.getSupportFragmentManager(), "audioPlaylistPlayer").value;
        Await.until(playlist::isPlaying);
        assertEquals(reader().issue.playlist.get(0).uri, playlist.getUri());

        // media://clip/toggle plays the clip once it has its surface, handed over as in the cover film's test.
        // Moved on by its controls and played to its end, it plays again from its start.
        MediaBlock clipBlock = (MediaBlock) media.vertical.extraBlocks.get("clip").items.get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, clipBlock.getUri()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AlvaVexVideoView clip = (AlvaVexVideoView) media.getView().findViewById(BlockLayoutUtils.positiveHash("clip"));
        area(media, "playClip").performClick();
        TextureView screen = (TextureView) clip.getChildAt(0);
        screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), screen.getWidth(), screen.getHeight());
        assertTrue(clip.isPlaying());
        clip.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, clip.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertFalse(clip.isPlaying());
        area(media, "playClip").performClick();
        screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), screen.getWidth(), screen.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clip.isPlaying());
        assertEquals(0, clip.getCurrentPosition());

        // internal://toc/toggle opens the contents, and closes them.
        area(media, "contents").performClick();
        Await.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("toc").isVisible());
        area(media, "contents").performClick();
        Await.settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("toc"));

        // An internal http link opens the app's web screen.
        area(media, "home").performClick();
        Intent web = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
    }

    @Test
    public void aTapOnThePageTogglesTheChromeAndATapAtItsEdgeTurnsThePage() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        ScrubberDrawer drawer = (ScrubberDrawer) reader().getView().findViewById(R.id.scrubber_drawer);
        View cover = page(0).getView();
        tap(cover, cover.getWidth() / 2f, cover.getHeight() / 2f);
        assertTrue(drawer.drawerOpen);
        assertTrue(activity.getActionBar().isShowing());
        tap(cover, cover.getWidth() / 2f, cover.getHeight() / 2f);
        assertFalse(drawer.drawerOpen);
        assertFalse(activity.getActionBar().isShowing());
        // The system bars go low-profile with them.
        View screen = activity.getWindow().getDecorView();
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE, screen.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // A long press shows them again.
        press(cover, cover.getWidth() / 2f, cover.getHeight() / 2f);
        assertTrue(drawer.drawerOpen);
        assertTrue(activity.getActionBar().isShowing());
        assertEquals(0, screen.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // The screen's edges are hot zones: the right one turns to the next page, the left one back.
        int[] at = new int[2];
        cover.getLocationOnScreen(at);
        tap(screen, screen.getWidth() - 2, at[1] + cover.getHeight() / 2f);
        Await.until(() -> page(1).selected);
        tap(screen, 30, at[1] + cover.getHeight() / 2f);
        Await.until(() -> page(0).selected);
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void theScrubbersThumbnailTakesTheReaderToItsPage() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        area(page(0), "scrubber").performClick();
        ScrubberView strip = (ScrubberView) reader().getView().findViewById(R.id.scrubber);
        assertEquals(3, strip.getAdapter().getCount());
        strip.performItemClick(strip.getAdapter().getView(2, null, strip), 2, 2);
        Await.until(() -> page(2) != null && page(2).selected);
        assertEquals(2, pager().getCurrentItem());
        // Coming back to Now Reading from the drawer puts the scrubber away.
        ScrubberDrawer drawer = (ScrubberDrawer) reader().getView().findViewById(R.id.scrubber_drawer);
        assertTrue(drawer.drawerOpen);
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        assertFalse(drawer.drawerOpen);
    }

    @Test
    public void theScrubberFollowsThePageShownAndItsSeekBarMovesTheThumbnails() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        area(page(0), "scrubber").performClick();
        ScrubberView strip = (ScrubberView) reader().getView().findViewById(R.id.scrubber);
        SeekBar seek = (SeekBar) reader().getView().findViewById(R.id.scrubberSeekBar);
        swipeLeft(pager());
        Await.until(() -> page(1).selected);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, strip.getSelectedItemPosition());
        assertEquals(1, seek.getProgress());

        // A finger drawn to the seek bar's end brings the last page's thumbnail forward; the page stays.
        long t = SystemClock.uptimeMillis();
        float y = seek.getHeight() / 2f;
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getWidth() / 2f, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, seek.getWidth() - 1, y, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, seek.getWidth() - 1, y, 0));
        Await.settle();
        assertEquals(2, strip.getSelectedItemPosition());
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void theStorysTowerMovesItsDeckItsGalleryPlaysByItselfAndADoubleTapHidesTheTower() {
        openStory();
        DeckViewPager deck = (DeckViewPager) page(1).getView().findViewById(R.id.deckViewPager);
        assertEquals(0, deck.getCurrentItem());
        page(1).scrollToBlock("gallery");
        Await.settle();
        // Past the text block the deck follows the tower to its second slide.
        frames(deck);
        assertEquals(1, deck.getCurrentItem());

        List<View> shows = new ArrayList<>();
        collect(page(1).getView(), SlideShowViewPager.class, shows);
        ViewPager show = (ViewPager) shows.get(0);
        int first = show.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        Await.settle();
        assertEquals(first + 1, show.getCurrentItem());

        // A double tap hides the tower over the deck, and another shows it again.
        View page = page(1).getView();
        View tower = page.findViewById(R.id.TowerView);
        int[] at = new int[2];
        int[] origin = new int[2];
        show.getLocationOnScreen(at);
        page.getLocationOnScreen(origin);
        float x = at[0] - origin[0] + 200;
        float y = at[1] - origin[1] + 100;
        doubleTap(page, x, y);
        assertEquals(View.INVISIBLE, tower.getVisibility());
        doubleTap(page, x, y);
        assertEquals(View.VISIBLE, tower.getVisibility());
    }

    @Test
    public void backReturnsToTheIssueAndThenLeavesTheApp() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        tapDrawer(WhiteLabelActivity.favoritesTitle);
        pressBack();
        assertEquals(WhiteLabelActivity.nowReadingTitle, top());
        assertFalse(activity.isFinishing());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCoversMediaLinksPlayTheFilmInThePopupAndTheFullScreenPlayer() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        area(page(0), "filmPopup").performClick();
        Intent popup = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), popup.getComponent().getClassName());
        assertTrue(popup.getStringExtra("uri").endsWith("/cover/assets/film.mp4"));
        assertFalse(popup.getBooleanExtra("fullscreen", true));

        area(page(0), "filmFullscreen").performClick();
        Intent full = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getBooleanExtra("fullscreen", false));
    }

    @Test
    public void onAnIssueWithoutPagesATapTogglesTheChrome() throws IOException {
        controller.pause().stop().destroy();
        Path issueXml = new File(activity.getFilesDir(), "demo/demo/issue.xml").toPath();
        String xml = new String(Files.readAllBytes(issueXml), StandardCharsets.UTF_8);
        Files.write(issueXml, xml.replaceAll("(?s)<verticals>.*</verticals>", "<verticals/>").getBytes(StandardCharsets.UTF_8));
        controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        activity = controller.get();
        Await.until(() -> reader() != null && reader().getView() != null);
        assertEquals(0, pager().getAdapter().getCount());

        boolean shown = activity.getActionBar().isShowing();
        reader().getView().findViewById(R.id.issueViewFrame).performClick();
        Await.settle();
        assertEquals(!shown, activity.getActionBar().isShowing());
    }

    @Test
    public void anIssueWithoutItsContentsPageOpensWithItsVerticals() throws IOException {
        controller.pause().stop().destroy();
        Files.delete(new File(activity.getFilesDir(), "demo/demo/verticals/toc/vertical.xml").toPath());
        controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        activity = controller.get();
        Await.until(() -> reader() != null && reader().getView() != null);
        assertEquals(3, pager().getAdapter().getCount());
    }

    @Test
    public void thePlaylistShowsTheIssuesTuneAndItsBarPlaysAndPausesIt() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, reader().issue.playlist.get(0).uri),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        actionItem(R.id.playlistActionItem).performClick();
        Await.settle();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("playlist").getView();
        ListView rows = (ListView) dialog.findViewById(R.id.playlistList);
        assertEquals(1, rows.getAdapter().getCount());

        PlaylistPlayer player = (PlaylistPlayer) ValueHolderFragment.getOrAdd(activity.getSupportFragmentManager(), "audioPlaylistPlayer").value;
        View playPause = dialog.findViewById(R.id.mediaController_playPause_button);
        playPause.performClick();
        Await.until(player::isPlaying);
        playPause.performClick();
        Await.settle();
        assertFalse(player.isPlaying());
    }

    @Test
    public void anIssueThatIsReadByItsLinksDoesNotSwipe() throws IOException {
        controller.pause().stop().destroy();
        Path issueXml = new File(activity.getFilesDir(), "demo/demo/issue.xml").toPath();
        String xml = new String(Files.readAllBytes(issueXml), StandardCharsets.UTF_8);
        Files.write(issueXml, xml.replace("navigation-type=\"default\"", "navigation-type=\"links\"").getBytes(StandardCharsets.UTF_8));
        controller = Robolectric.buildActivity(WhiteLabelActivity.class).setup();
        activity = controller.get();
        Await.until(() -> reader() != null && reader().getView() != null);

        swipeLeft(pager());
        Await.settle();
        assertEquals(0, pager().getCurrentItem());
        area(page(0), "toStory").performClick();
        Await.until(() -> page(1).selected);
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    @Config(application = KioskTest.OwnerDevice.class, instrumentedPackages = "reader.library")
    public void anIssueDownloadedFromTheLibraryOpensInTheReaderAtItsCoverAndTurnsItsPages() throws Exception {
        // The user bought issue 101 earlier (a device of its own, see KioskTest): on wifi its download button fetches it.
        KioskTest library = new KioskTest();
        library.controller = controller;
        library.activity = activity;
        Await.until(() -> KioskTest.issue().downloadState == 1);
        library.onWifi();
        library.button(R.id.download_button).performClick();
        assertEquals(200, KioskTest.deliver(KioskTest.issue().downloadId));
        Await.until(() -> KioskTest.issue().downloadState == 3);

        // Read: Now Reading shows issue 101 in place of the demo, its cover first.
        library.button(R.id.read_button).performClick();
        String folder = new File(ServicePlusManager.INSTANCE.issuesDir + "101").getAbsolutePath();
        Await.until(() -> reader() != null && folder.equals(reader().getArguments().getString(IssueFragment.MIBPath))
                && reader().getView() != null && page(0) != null && page(0).selected);
        assertEquals(WhiteLabelActivity.nowReadingTitle, top());
        assertEquals(0, pager().getCurrentItem());
        assertTrue(page(0).getArguments().getString("path").startsWith(folder + "/"));
        // Its cover's jump://$next link turns to its story.
        area(page(0), "next").performClick();
        Await.until(() -> page(1).selected);
        assertEquals("story", page(1).vertical.title);
        assertTrue(page(1).getArguments().getString("path").startsWith(folder + "/"));
    }

    @Test
    public void theStorysModalPopupOpensInADialogThatATapOutsideOrItsCloseBoxCloses() {
        VerticalFragment story = openStory();
        story.scrollToBlock("popupLinks");
        Await.settle();
        // popup://modal/open: the modal block in a dialog; a tap on its close box (popup://modal/close) closes it.
        area(story, "openModal").performClick();
        Await.settle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("modal_popup")).getDialog();
        assertTrue(dialog.isShowing());
        View window = dialog.getWindow().getDecorView();
        List<View> boxes = new ArrayList<>();
        collect(window, ClickableAreaView.class, boxes);
        int[] box = new int[2];
        boxes.get(0).getLocationInWindow(box);
        tap(window, box[0] + 10, box[1] + 10);
        assertFalse(dialog.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("modal_popup"));

        // Opened again, a tap outside it closes it.
        area(story, "openModal").performClick();
        Await.settle();
        dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("modal_popup")).getDialog();
        assertTrue(dialog.isShowing());
        tap(dialog.getWindow().getDecorView(), -50, -50);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theStorysPopupsOfOneRadioGroupCloseEachOther() {
        VerticalFragment story = openStory();
        View info = story.getView().findViewById(BlockLayoutUtils.positiveHash("info"));
        View note = story.getView().findViewById(BlockLayoutUtils.positiveHash("note"));
        story.scrollToBlock("links");
        Await.settle();
        area(story, "showInfo").performClick();
        Await.settle();
        assertTrue(info.isShown());
        // "note" is in info's radio group g1: opening it closes info.
        story.scrollToBlock("popupLinks");
        Await.settle();
        area(story, "showNote").performClick();
        Await.settle();
        assertTrue(note.isShown());
        assertFalse(info.isShown());
    }

    @Test
    public void theStorysMapZoomsOnADoubleTapAndADragPansIt() {
        openStory();
        page(1).scrollToBlock("map");
        Await.settle();
        ImageView map = (ImageView) page(1).getView().findViewById(BlockLayoutUtils.positiveHash("map"));
        int[] at = new int[2];
        int[] origin = new int[2];
        map.getLocationOnScreen(at);
        pager().getLocationOnScreen(origin);
        float x = at[0] - origin[0] + map.getWidth() / 2f;
        float y = at[1] - origin[1] + map.getHeight() / 2f;
        float[] fitted = new float[9];
        map.getImageMatrix().getValues(fitted);
        // A double tap zooms the map three times (its max-zoom), about the tapped point.
        doubleTap(pager(), x, y);
        float[] zoomed = new float[9];
        map.getImageMatrix().getValues(zoomed);
        assertEquals(3 * fitted[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 0.01f);

        // A drag to the left moves the zoomed map with the finger (the page does not turn).
        long t = SystemClock.uptimeMillis();
        pager().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            pager().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 20, y, 0));
        }
        pager().dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 100, y, 0));
        float[] panned = new float[9];
        map.getImageMatrix().getValues(panned);
        assertEquals(zoomed[Matrix.MTRANS_X] - 100, panned[Matrix.MTRANS_X], 1f);
    }

    @Test
    public void theStorysGalleryPagesOnATapWithItsIndicatorAndLoopsBackToItsFirstSlide() {
        openStory();
        page(1).scrollToBlock("gallery");
        Await.settle();
        List<View> shows = new ArrayList<>();
        collect(page(1).getView(), SlideShowViewPager.class, shows);
        ViewPager show = (ViewPager) shows.get(0);
        View dots = ((View) show.getParent()).findViewById(R.id.slideShowPageIndicator);
        View page = page(1).getView();
        int[] at = new int[2];
        int[] origin = new int[2];
        show.getLocationOnScreen(at);
        page.getLocationOnScreen(origin);
        float x = at[0] - origin[0] + show.getWidth() / 2f;
        float y = at[1] - origin[1] + show.getHeight() / 2f;
        // Where the indicator draws its filled dot (the last of its circles).
        Supplier<Float> dot = () -> {
            Canvas canvas = new Canvas();
            dots.draw(canvas);
            return shadowOf(canvas).getDrawnCircle(shadowOf(canvas).getCirclePaintHistoryCount() - 1).centerX;
        };
        assertEquals(0, show.getCurrentItem());
        float first = dot.get();
        // A tap shows the next slide at once, and the indicator's filled dot moves on.
        tap(page, x, y);
        frames(show);
        assertEquals(1, show.getCurrentItem());
        assertTrue(dot.get() > first);
        // Past the last of its three slides the gallery goes on to the first, and so does the dot.
        tap(page, x, y);
        frames(show);
        tap(page, x, y);
        frames(show);
        assertEquals(3, show.getCurrentItem());
        assertEquals(first, dot.get(), 0.5f);
    }

    @Test
    public void theCoversInlineFilmPlaysWhileTheCoverIsShownAndPausesWhenTheReaderTurnsAway() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        VerticalFragment cover = page(0);
        MediaBlock loop = (MediaBlock) cover.vertical.extraBlocks.get("loop").items.get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, loop.getUri()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AlvaVexVideoView film = (AlvaVexVideoView) cover.getView().findViewById(BlockLayoutUtils.positiveHash("loop"));
        assertFalse(film.isPlaying());
        // The shown cover asked its film to play; the film starts once its surface is there. Robolectric draws no
        // hardware layers, so the test hands the view the surface as the renderer does on the view's first frame.
        TextureView screen = (TextureView) film.getChildAt(0);
        screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), screen.getWidth(), screen.getHeight());
        assertTrue(film.isPlaying());

        swipeLeft(pager());
        Await.until(() -> page(1).selected);
        assertFalse(film.isPlaying());

        // A film that a link stopped, and so let go of its screen, is played again without failing.
        cover.handleMediaEvent("loop", "play");
        screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), screen.getWidth(), screen.getHeight());
        assertTrue(film.isPlaying());
        cover.handleMediaEvent("loop", "stop");
        cover.handleMediaEvent("loop", "play");
        Await.settle();
    }

    @Test
    public void theCoversChimeLinkPlaysItsSoundAndTurningThePageStopsIt() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        MediaBlock chime = (MediaBlock) page(0).vertical.extraBlocks.get("chime").items.get(0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, chime.getUri()), new ShadowMediaPlayer.MediaInfo(200, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Each tap plays the sound effect on a player of its own, over the one before.
        area(page(0), "chime").performClick();
        area(page(0), "chime").performClick();
        Await.settle();
        assertEquals(2, players.size());
        for (MediaPlayer player : players) {
            assertEquals(DataSource.toDataSource(activity, chime.getUri()), shadowOf(player).getDataSource());
            assertTrue(player.isPlaying());
        }

        swipeLeft(pager());
        Await.until(() -> page(1).selected);
        for (MediaPlayer player : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void theStorysHtmlBlockLinksOpenItsPopupAndJumpBackToTheCover() {
        openStory();
        List<View> pages = new ArrayList<>();
        collect(page(1).getView(), WebView.class, pages);
        WebView text = (WebView) pages.get(0);
        View info = page(1).getView().findViewById(BlockLayoutUtils.positiveHash("info"));
        assertFalse(info.isShown());
        // Robolectric's WebView loads no page: the test hands the block's client the tapped link, as the WebView does.
        assertTrue(shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "popup://info/open"));
        Await.settle();
        assertTrue(info.isShown());

        shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text, "jump://cover");
        Await.until(() -> page(0).selected);
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    @Config(application = SharingDevice.class, instrumentedPackages = "reader.share")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theShareItemOffersTheShownPageWithItsPictureAndReportsTheChosenApp() throws Exception {
        // Now Reading picked in the pulled-out drawer; the share item shows once the brand's config has come.
        activity.drawerLayout.openDrawer(activity.drawerList);
        frames(activity.drawerLayout);
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        frames(activity.drawerLayout);
        Await.untilTicking(() -> activity.shareActionItem.isVisible());
        ShadowShareActionProvider share = Shadow.extract(activity.shareActionItem.getActionProvider());
        assertEquals("Cover from Demo", share.shareIntent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(differenceFromTheScreen(share.shareIntent.getParcelableExtra(Intent.EXTRA_STREAM)) < 8);

        // After a jump (the pager scrolls there after selecting the page) it offers the page jumped to, with its picture.
        area(page(0), "next").performClick();
        frames(pager());
        assertEquals("Story from Demo", share.shareIntent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(differenceFromTheScreen(share.shareIntent.getParcelableExtra(Intent.EXTRA_STREAM)) < 8);

        // The app picked in the item's list is reported to the trackers with the page, and to Appboy.
        share.choose(new ComponentName("com.twitter.android", "com.twitter.android.Compose"));
        Await.until(() -> FlurryAgent.events.stream().anyMatch(e -> e.startsWith("Article Shared ")
                && e.contains("article=Story") && e.contains("method=com.twitter.android/.Compose")));
        assertTrue(Appboy.getInstance(activity).events.contains("share: TWITTER"));

        // After a swipe it offers the next page.
        swipeLeft(pager());
        Await.until(() -> page(2).selected);
        assertEquals("Video and audio from Demo", share.shareIntent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(differenceFromTheScreen(share.shareIntent.getParcelableExtra(Intent.EXTRA_STREAM)) < 8);
        // The page indicator and the scrubber's thumbnails follow that swipe after the jump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(2, indicatorPage());
        assertEquals(2, ((ScrubberView) reader().getView().findViewById(R.id.scrubber)).getSelectedItemPosition());
    }

    /** The mean difference (0 to 255 a channel) between a shared page's picture and the issue frame as it shows now. */
    double differenceFromTheScreen(Uri picture) {
        View frame = activity.findViewById(R.id.issueViewFrame);
        Bitmap shown = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(shown));
        Bitmap shared = BitmapFactory.decodeFile(picture.getPath());
        assertEquals(shown.getWidth(), shared.getWidth());
        long sum = 0;
        int samples = 0;
        for (int x = 0; x < shown.getWidth(); x += 8) {
            for (int y = 0; y < shown.getHeight(); y += 8, samples++) {
                int a = shown.getPixel(x, y);
                int b = shared.getPixel(x, y);
                for (int shift = 0; shift < 24; shift += 8) {
                    sum += Math.abs((a >> shift & 0xff) - (b >> shift & 0xff));
                }
            }
        }
        return sum / (3.0 * samples);
    }

    /** A device whose brand turns sharing on and counts with Flurry. */
    public static class SharingDevice extends Device {
        @Override
        File data() {
            return StoreTest.edited(super.data(), "config.json", "\"sharing\": {\"enabled\": false", "\"sharing\": {\"enabled\": true",
                    "config.json", "\"integrations\": {}", "\"integrations\": {\"flurry\": {\"key\": \"flurry-key\"}}");
        }
    }

    // Reader parts

    /** Now Reading, turned to the story, the issue's second vertical. */
    VerticalFragment openStory() {
        tapDrawer(WhiteLabelActivity.nowReadingTitle);
        swipeLeft(pager());
        Await.until(() -> page(1).selected);
        return page(1);
    }

    /** The page that the issue's page indicator marks. */
    int indicatorPage() throws ReflectiveOperationException {
        Field marked = RectPageIndicator.class.getDeclaredField("currentPage");
        marked.setAccessible(true);
        return marked.getInt(reader().getView().findViewById(R.id.indicator));
    }

    /** The clickable area with this id on the page. */
    static View area(VerticalFragment page, String label) {
        List<View> areas = new ArrayList<>();
        collect(page.getView(), ClickableAreaView.class, areas);
        try {
            Field block = ClickableAreaView.class.getDeclaredField("block");
            block.setAccessible(true);
            for (View view : areas) {
                if (label.equals(((ClickableAreaBlock) block.get(view)).label)) {
                    return view;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no link " + label);
    }

    /** A finger put down and lifted at this point, and nothing after it for a while. */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Await.settle();
    }

    static void doubleTap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 130, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Await.settle();
    }

    /** A finger held down at this point for a while, then lifted. */
    static void press(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y, 0));
        Await.settle();
    }

    void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Await.settle();
    }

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
        frames(view);
    }

    /** The view glides into place over the display's frames (Robolectric draws none, so they call computeScroll). */
    static void frames(View view) {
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

    void tapDrawer(String title) {
        ScreensTest.tapDrawer(activity, title);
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
