/*
 * Base activity for reading an issue, which lives as a fragment in the content frame under the tag
 * held in nowReadingTitle. It opens the saved issue, or else unpacks the bundled demo archive, and
 * later issues arrive as load and decompress events. EventBus handlers react to taps, long
 * presses, scrubber commands and internal links by showing or hiding the action bar and scrubber
 * drawer, and they also open the table of contents, bookmarks and playlist panels and track
 * compression progress. verticalPosition, set by VerticalSelectedEvent, is shared by share-image
 * rendering, share logging and exit analytics. Page and vertical events go as Messages to
 * FavoritesService, which is bound in onStart and unbound in onStop, and analytics and push
 * sessions follow onResume/onPause and onStart/onStop.
 */
package com.alvavex.svenbenny.applib;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.appboy.Appboy;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.alvavex.svenbenny.applib.analytics.EventTracker;
import com.alvavex.svenbenny.applib.analytics.TrackerConfig;
import com.alvavex.svenbenny.applib.bookmarks.BookmarksFragment;
import com.alvavex.svenbenny.applib.fragments.IssueFragment;
import com.alvavex.svenbenny.applib.fragments.PlaylistFragment;
import com.alvavex.svenbenny.applib.fragments.ProgressDialogFragment;
import com.alvavex.svenbenny.applib.fragments.ValueHolderFragment;
import com.alvavex.svenbenny.applib.events.LoadDemoMIBEvent;
import com.alvavex.svenbenny.applib.events.LoadNewMIBEvent;
import com.alvavex.svenbenny.applib.events.MIBIssueAvailableEvent;
import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.applib.events.ToggleMenuItemVisbilityEvent;
import com.alvavex.svenbenny.applib.events.UpdateShareEvent;
import com.alvavex.svenbenny.applib.gcm.GcmRegistrar;
import com.alvavex.svenbenny.applib.hacks.AlvaVexShareActionProvider;
import com.alvavex.svenbenny.applib.hacks.ShareLogger;
import com.alvavex.svenbenny.applib.resources.ResourceFileComparator;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.applib.ui.FullscreenController;
import com.alvavex.svenbenny.applib.views.PlaylistDialogFragment;
import com.alvavex.svenbenny.mibkit.callbacks.IssueCallbacks;
import com.alvavex.svenbenny.mibkit.dialogs.TocDialogFragment;
import com.alvavex.svenbenny.mibkit.dialogs.VerticalFragment;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;
import com.alvavex.svenbenny.mibkit.events.CompressEvent;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.LongPressEvent;
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;
import com.alvavex.svenbenny.mibkit.events.SingleTapEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalSelectedEvent;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.NavigationMode;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.utils.BasicMediaPlayer;
import com.alvavex.svenbenny.mibkit.utils.CommonUtils;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.utils.MibCompressor;
import com.alvavex.svenbenny.mibkit.utils.MibDecompressor;
import com.alvavex.svenbenny.mibkit.utils.MibFileCache;
import com.alvavex.svenbenny.mibkit.utils.PlaylistPlayer;
import com.alvavex.svenbenny.mibkit.views.ScrubberDrawer;
import com.alvavex.svenbenny.mibkit.views.ScrubberView;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import de.greenrobot.event.EventBus;

/**
 * Subclasses supply fragment switching and setIssueTag; the activity itself is the share logger
 * handed to the share provider and the IssueCallbacks target for issue pages.
 */
public abstract class ReaderActivity extends FragmentActivity implements ShareLogger, IssueCallbacks
{
  private static final String TAG = ReaderActivity.class.getSimpleName();
  protected final Handler handler = new Handler();
  /**
   * Both flags are read from boolean resources in onCreate: true adds the bookmarks or playlist
   * panel as a back-stack fragment, false shows it as a dialog.
   */
  private boolean bookmarksFullscreen;
  private boolean playlistFullscreen;
  /**
   * 0 means the menu item group is shown; any other value hides it. It is set from
   * ToggleMenuItemVisbilityEvent and read in onPrepareOptionsMenu.
   */
  private int menuItemVisibility;
  /**
   * Weak references to each attached VerticalFragment, so loadIssue can remove them with the old
   * issue without this list keeping them alive; created lazily in onAttachFragment.
   */
  private ArrayList<WeakReference<Fragment>> fragmentRefs;
  public MibDecompressor decompressor;
  protected MibCompressor compressor;
  protected PlaylistPlayer audioPlaylistPlayer;
  protected AlvaVexShareActionProvider shareActionProvider;
  protected Intent shareIntent;
  protected FullscreenController actionBarHelper;
  /**
   * Static, filled from a string resource in onCreate; it is both the fragment tag and the back
   * stack entry name of the current IssueFragment.
   */
  public static String nowReadingTitle;
  public MenuItem shareActionItem;
  boolean isStarted;
  /**
   * The same instance is reused across recreation when found under "compress_progress", so a
   * dialog shown by an earlier instance can still be dismissed.
   */
  private ProgressDialogFragment progressFragment;
  /**
   * Index into the current issue's verticals; -1 means none selected yet, and every reader checks
   * it against the list size before use.
   */
  private int verticalPosition = -1;
  /**
   * Guards connectivityReceiver against double registration and against unregistering when it was
   * never registered.
   */
  boolean receiverRegistered = false;
  public DrawerLayout drawerLayout;
  public ListView drawerList;
  public ActionBarDrawerToggle drawerToggle;
  public FragmentManager fragmentManager;
  public ColorDrawable actionBarBackground;
  /**
   * Static flags loaded from brand resources in onCreate; while either is set, push and session
   * calls run in the lifecycle methods on devices that pass isAmazonDevice as false.
   */
  public static boolean appboyEnabled;
  public static boolean pushEnabled;
  /**
   * Messages to the bound favorites service go through this messenger; a RemoteException on send
   * is dropped.
   */
  public Messenger serviceMessenger;
  public NavDrawerAdapter stateHelper;
  public View contentView;

  @Override
  public final void onPageOpened(String itemID, String itemName, String favoriteName, int verticalNumber, int favoriteType, boolean showNotification) {
    // Packs the page data under fixed keys for message code 3; note that itemName travels as
    // "verticalID" and showNotification as "isLocal".
    Message msg = Message.obtain(null, 3);
    Bundle bundle = new Bundle();
    bundle.putString("issueID", itemID);
    bundle.putString("verticalID", itemName);
    bundle.putString("favoriteName", favoriteName);
    bundle.putInt("verticalNumber", verticalNumber);
    bundle.putInt("favoriteType", favoriteType);
    bundle.putBoolean("isLocal", showNotification);
    msg.setData(bundle);
    try
    {
      this.serviceMessenger.send(msg);
    }
    catch (RemoteException localRemoteException)
    {
    }
    // Only favoriteType 2 also posts a "Vertical Bookmarked" analytics event, with the issue and
    // article IDs as parameters; it is posted even when the send above failed.
    if (favoriteType == 2) {
      AnalyticsEvent localAnalyticsEvent = new AnalyticsEvent();
      localAnalyticsEvent.mEventDescription = "Vertical Bookmarked";
      localAnalyticsEvent.mParameters.put("issue", itemID);
      localAnalyticsEvent.mParameters.put("article", itemName);
      EventBus.getDefault().post(localAnalyticsEvent);
    }
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    // A compress progress dialog that is still showing while the compressor has stopped is
    // dismissed; state loss is allowed because this can run before state is fully restored.
    if ((this.progressFragment.getDialog() != null) && (this.progressFragment.getDialog().isShowing()) && (!this.compressor.isRunning())) {
      this.progressFragment.dismissAllowingStateLoss();
    }
    if (((pushEnabled) || (appboyEnabled)) && (!isAmazonDevice())) {
      GcmRegistrar.getInstance(this);
      GcmRegistrar.startAppboySession(this);
    }

    // BIND_AUTO_CREATE starts the service if needed; onStop unbinds the same connection, so each
    // start is paired with one stop.
    bindService(new Intent(getApplicationContext(), FavoritesService.class), this.serviceConnection, BIND_AUTO_CREATE);
  }

  // Copies the bundled demo archive out of the assets and queues it for decompression.
  private void loadDemoIssue()
  {
    try {
      // Yields "demo/" plus the first asset name after sorting, e.g. "demo/sample.mib".
      String demoName = getDemoIssueName();
      String archivePath = getFilesDir() + File.separator + demoName;
      // Drops the last four characters, so ".../files/demo/sample.mib" becomes
      // ".../files/demo/sample", the folder the archive unpacks into.
      File issueDir = new File(archivePath.substring(0, archivePath.length() - 4));
      // An already unpacked demo opens at once and skips the asset copy and decompression.
      if (issueDir.exists()) {
        openIssue(issueDir.getAbsolutePath());
        return;
      }
      InputStream input = null;
      FileOutputStream output = null;
      try {
        input = getAssets().open(demoName);
        File archiveFile = new File(getFilesDir(), demoName);
        // Creates the "demo" subfolder under the files dir, which must exist before the output
        // stream can be opened.
        FileUtils.forceMkdir(archiveFile.getParentFile());
        output = new FileOutputStream(archiveFile);
        IOUtils.copy(input, output);
      } finally {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          IOUtils.closeQuietly(input);
          IOUtils.closeQuietly(output);
        } else {
          input.close();
          output.close();
        }
      }
      // Decompression runs through the decompressor; its DecompressEvent later opens the result in
      // onEventMainThread(DecompressEvent).
      this.decompressor.decompress(archivePath, null, false, true);
    }
    catch (IOException e)
    {
      // Any IOException from reading the asset, copying or closing ends here with a short toast
      // and no issue opened.
      Toast.makeText(getApplicationContext(), StringResources.failLoadDemoIssue, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Derives the unpacked demo folder the same way as loadDemoIssue; when the folder is absent it
   * shows a failure toast and returns null.
   */
  public final String getDemoIssuePath()
  {
    String demoName = getDemoIssueName();
    String str = getFilesDir() + File.separator + demoName;
    File localFile = new File(str.substring(0, str.length() - 4));
    if (!localFile.exists()) {
      Toast.makeText(getApplicationContext(), StringResources.failLoadDemoIssue, Toast.LENGTH_SHORT).show();
      return null;
    }
    return localFile.getAbsolutePath();
  }

  public final void openIssueOrDemo(boolean openDemo) {
    // Reads the last issue folder stored under "issue" in a private preferences file; a folder
    // without an issue.xml counts as no saved issue.
    SharedPreferences sharedPreferences = getSharedPreferences("com.alvavex.svenbenny.mibkit.ContentFragment", 0);
    String path = sharedPreferences.getString("issue", null);
    if ((path != null) && (!new File(path + File.separator + "issue.xml").exists())) {
      path = null;
    }
    Fragment nowReadingFragment = getSupportFragmentManager().findFragmentByTag(nowReadingTitle);
    // Share images left in the external cache are deleted on every call, even when an issue is
    // already open.
    clearExternalCache();
    // Acts only when no issue fragment exists: the demo is loaded when there is no valid saved
    // path and openDemo is true, otherwise openIssue runs with the path, which may be null.
    if (nowReadingFragment == null) {
      if ((path == null) && (openDemo))
        loadDemoIssue();
      else
        openIssue(path);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    // On regaining focus with no action bar, the scrubber is switched off; the fullscreen helper
    // is then set to match whether the action bar is showing.
    if (hasFocus) {
      ActionBar localActionBar = getActionBar();
      if (localActionBar == null) {
        ScrubberEvent localScrubberEvent = new ScrubberEvent();
        localScrubberEvent.mAction = "off";
        onEvent(localScrubberEvent);
      }
      if (this.actionBarHelper != null)
        if (localActionBar.isShowing())
          this.actionBarHelper.show();
        else
          this.actionBarHelper.hide();
    }
  }

  /**
   * EventBus calls onEventMainThread handlers on the main thread and onEvent handlers on the
   * posting thread.
   */
  public abstract void onEventMainThread(SwitchFragmentEvent paramSwitchFragmentEvent);

  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    this.fragmentManager = getSupportFragmentManager();
    setContentView(LayoutResources.activity_main);
    // The tag must be set before any handler or menu method looks up the issue fragment by it.
    nowReadingTitle = getResources().getString(StringResources.nowreading_title);
    // One drawable is shared by the action bar and the drawer toggle, so a color change on it
    // recolors the bar wherever it comes from.
    actionBarBackground = new ColorDrawable(getResources().getColor(ColorResources.custom_actionbar_background_color));
    ActionBar actionBar = getActionBar();
    actionBar.setBackgroundDrawable(actionBarBackground);
    drawerLayout = ((DrawerLayout)findViewById(ViewIds.drawer_layout));
    // Mode 1 is the library's locked-closed mode, so the drawer cannot be swiped open.
    drawerLayout.setDrawerLockMode(1);
    drawerList = ((ListView)findViewById(ViewIds.left_drawer));
    this.drawerToggle = new DrawerToggle(this, this.drawerLayout, DrawableIds.ic_drawer, 0, 0, actionBarBackground);
    this.drawerLayout.setDrawerListener(this.drawerToggle);
    // Registration comes after the views are found because the handlers look them up; onDestroy
    // unregisters.
    EventBus.getDefault().register(this);
    // The fullscreen window flag hides the status bar.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.actionBarHelper = FullscreenController.create(this, getWindow().getDecorView(), 0);
    this.actionBarHelper.setup();
    // With no window background, only the content draws behind the layout.
    getWindow().setBackgroundDrawable(null);
    if (bundle != null) {
      if (bundle.getBoolean("actionBarVisible"))
        this.actionBarHelper.show();
      // A saved color of 0, which getInt also returns when the key is missing, leaves the resource
      // color in place.
      int backgroundColor = bundle.getInt("actionBarBackgroundColor");
      if (backgroundColor != 0)
        actionBarBackground.setColor(backgroundColor);
    }
    else {
      // A fresh start always begins with the chrome hidden.
      this.actionBarHelper.hide();
    }

    FragmentManager fragmentManager = this.fragmentManager;
    // Reuses the decompressor stored in the holder fragment under "decompressor" unless it is
    // missing or its executor has shut down, in which case a new one is created and stored; the
    // compressor and playlist player follow the same pattern.
    ValueHolderFragment valueHolderFragment = ValueHolderFragment.getOrAdd(fragmentManager, "decompressor");
    this.decompressor = ((MibDecompressor)valueHolderFragment.value);
    if ((this.decompressor == null) || (this.decompressor.executor.isShutdown())) {
      this.decompressor = new MibDecompressor(getApplicationContext());
      valueHolderFragment.value = this.decompressor;
    }
    valueHolderFragment = ValueHolderFragment.getOrAdd(fragmentManager, "compressor");
    this.compressor = ((MibCompressor)valueHolderFragment.value);
    if (this.compressor == null) {
      this.compressor = new MibCompressor(getApplicationContext());
      valueHolderFragment.value = this.compressor;
    }
    this.progressFragment = ((ProgressDialogFragment)fragmentManager.findFragmentByTag("compress_progress"));
    if (this.progressFragment == null) {
      this.progressFragment = new ProgressDialogFragment();
    }

    valueHolderFragment = ValueHolderFragment.getOrAdd(fragmentManager, "audioPlaylistPlayer");
    this.audioPlaylistPlayer = ((PlaylistPlayer)valueHolderFragment.value);
    if (this.audioPlaylistPlayer == null) {
      // Built with the application context, so the player does not hold on to this activity.
      this.audioPlaylistPlayer = new PlaylistPlayer(getApplicationContext(), BasicMediaPlayer.NO_ID);
      valueHolderFragment.value = this.audioPlaylistPlayer;
    }

    // Enables the home button whose taps the drawer toggle receives in onOptionsItemSelected;
    // visibility follows the saved state, as for the helper above.
    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);

      if ((bundle != null) && (bundle.getBoolean("actionBarVisible"))) {
        actionBar.show();
      } else
        actionBar.hide();
    }
    Context appContext = getApplicationContext();
    boolean loaderInitialized = ImageLoader.getInstance().isInited();
    // Configure the image loader only once per process.
    if (!loaderInitialized) {
      // A tenth of the heap limit, e.g. 25.6 MB of memory cache when maxMemory is 256 MB.
      int memoryCacheSize = (int)(Runtime.getRuntime().maxMemory() / 10L);
      DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .displayer(new FadeInBitmapDisplayer(250))
        .build();
      ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(appContext)
        .defaultDisplayImageOptions(displayOptions)
        .memoryCache(new LruMemoryCache(memoryCacheSize));
      String cacheDir;
      // "mounted" is the external storage ready state; otherwise images are cached under the
      // internal files dir.
      if (Environment.getExternalStorageState().equals("mounted"))
        cacheDir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/cache/img/";
      else
        cacheDir = appContext.getFilesDir() + "/cache/img/";
      if (!TextUtils.isEmpty(cacheDir)) {
        try {
          config.diskCache(new MibFileCache(appContext, new File(cacheDir), 20971520, 1200000L));
        }
        catch (IOException e) {
          // Without the file cache the image loader's default disk cache is used.
        }
      }
      // LIFO loads the most recently requested image first, so the page on screen is served before
      // ones scrolled past.
      config.tasksProcessingOrder(QueueProcessingType.LIFO);
      // build() fills in every default that was not set above.
      ImageLoader.getInstance().init(config.build());
    }

    this.bookmarksFullscreen = getResources().getBoolean(IntegerResources.bookmarks_fullscreen);
    this.playlistFullscreen = getResources().getBoolean(IntegerResources.playlist_fullscreen);
    appboyEnabled = getResources().getBoolean(IntegerResources.brand_appboy_enabled);
    pushEnabled = getResources().getBoolean(IntegerResources.brand_push_enabled);

    // Registration needs Play Services; an empty stored registration ID triggers a background
    // registration, otherwise the stored ID is sent to the backend again, and then the registrar
    // is marked ready.
    if (((pushEnabled) || (appboyEnabled)) && (!isAmazonDevice())) {
      GcmRegistrar registrar = GcmRegistrar.getInstance(this);
      if (registrar.checkPlayServices(this)) {
        registrar.gcm = GoogleCloudMessaging.getInstance(registrar.context);
        registrar.registrationId = registrar.getRegistrationId();
        if (registrar.registrationId.isEmpty())
          registrar.registerInBackground();
        else {
          registrar.sendRegistrationToBackend();
        }
        registrar.ready = true;
      }
    }
  }

  @Override
  protected void onPostCreate(Bundle bundle) {
    super.onPostCreate(bundle);
    // Runs after state restore so the drawer indicator matches the drawer's restored open state.
    this.drawerToggle.syncState();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    this.drawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // The flag keeps unregisterReceiver from throwing for a receiver that was never registered.
    if (this.receiverRegistered) {
      unregisterReceiver(this.connectivityReceiver);
      this.receiverRegistered = false;
    }
    // During a configuration change the workers stay running in their holder fragments for the
    // next instance; they are cancelled or shut down only when the activity really ends.
    if (!isChangingConfigurations()) {
      if (this.decompressor != null) {
        this.decompressor.cancelAll();
        this.decompressor = null;
      }
      if (this.compressor != null) {
        this.compressor.shutdown();
        this.compressor = null;
      }
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // These keys are read back in onCreate to restore the chrome's visibility and color.
    outState.putBoolean("actionBarVisible", getActionBar().isShowing());
    outState.putInt("actionBarBackgroundColor", this.actionBarBackground.getColor());
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(MenuResources.main_menu, menu);
    this.shareActionItem = menu.findItem(ViewIds.shareActionItem);
    this.shareActionProvider = ((AlvaVexShareActionProvider)this.shareActionItem.getActionProvider());
    // The intent is created only once and then reused; attachShareImage later replaces its extras
    // and may change its type.
    if (this.shareIntent == null) {
      this.shareIntent = new Intent("android.intent.action.SEND");
      this.shareIntent.setType("image/*");
    }
    this.shareActionProvider.setShareIntent(this.shareIntent);
    // Shares chosen through the provider are reported to logShare.
    this.shareActionProvider.setShareLogger(this);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    Logger.debug(TAG, "onPrepareOptionsMenu mMenuItemVisibility:" + this.menuItemVisibility);
    boolean bool;
    // An open drawer hides the whole item group, whatever menuItemVisibility holds.
    if (this.drawerLayout.isDrawerOpen(this.drawerList)) {
      menu.setGroupVisible(ViewIds.menuItemGroup, false);
      bool = super.onPrepareOptionsMenu(menu);
    }
    else {
      menu.setGroupVisible(ViewIds.menuItemGroup, this.menuItemVisibility == 0);

      if (this.menuItemVisibility == 0) {
        boolean hasIssue = false;
        boolean hasToc = false;
        boolean hasPlaylist = false;
        boolean hasBookmark = false;
        IssueFragment fragment = (IssueFragment)getSupportFragmentManager().findFragmentByTag(nowReadingTitle);
        // Each item needs a loaded issue: the table of contents needs lastVertical, the playlist
        // needs entries, and bookmarks need the issue's visible flag.
        if ((fragment != null) && (fragment.issue != null)) {
          hasIssue = true;
          hasToc = fragment.issue.lastVertical != null;
          hasPlaylist = !fragment.issue.playlist.isEmpty();
          hasBookmark = fragment.issue.visible;
        }
        MenuItem actionItem = menu.findItem(ViewIds.tocActionItem);
        if (actionItem != null) {
          actionItem.setVisible(hasToc);
        }
        actionItem = menu.findItem(ViewIds.playlistActionItem);
        if (actionItem != null) {
          actionItem.setVisible(hasPlaylist);
        }
        actionItem = menu.findItem(ViewIds.bookmarksActionItem);
        if (actionItem != null) {
          actionItem.setVisible(hasBookmark);
        }

        AppConfig appConfig = ServicePlusManager.INSTANCE.appConfig;
        // With no app config the share item keeps whatever visibility it had; otherwise it shows
        // only when sharing is enabled and an issue is loaded.
        if ((appConfig != null) && (this.shareActionItem != null)) {
          this.shareActionItem.setVisible(appConfig.isSharingEnabled() && hasIssue);
        }

      }

      bool = super.onPrepareOptionsMenu(menu);
    }
    return bool;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The home button toggles the start drawer when the toggle is enabled; once the drawer
    // handled it, no other menu handling runs.
    boolean toggleHandled = this.drawerToggle.onOptionsItemSelected(item);

    boolean handled;
    if (toggleHandled) {
      handled = true;
    } else {
      int itemID = item.getItemId();
      if (itemID == ViewIds.bookmarksActionItem) {
        BookmarksFragment bookmarks = BookmarksFragment.newInstance();
        // The fullscreen variant is added with no container and put on the back stack, so Back
        // removes it; the other variant is a dialog.
        if (this.bookmarksFullscreen) {
          getSupportFragmentManager().beginTransaction().add(bookmarks, "bookmarks").addToBackStack((String) null).commit();
        }
        else {
          bookmarks.show(getSupportFragmentManager(), "bookmarks");
        }
        handled = true;
      } else if (itemID == ViewIds.tocActionItem) {
        IssueFragment fragment = (IssueFragment)getSupportFragmentManager().findFragmentByTag(nowReadingTitle);
        MIBIssue issue = fragment.issue;
        // With no lastVertical there is no table of contents, yet the item still counts as
        // handled.
        if (issue.lastVertical != null) {
          TocDialogFragment tocDialog = TocDialogFragment.newInstance(issue);
          tocDialog.show(getSupportFragmentManager(), "toc");
        }
        handled = true;
      } else if (itemID == ViewIds.playlistActionItem)
      {
        // Both variants get the shared playlist player; the fullscreen one goes into the content
        // frame under the back stack name "playlist".
        if (this.playlistFullscreen) {
          FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

          PlaylistFragment playlistFragment = PlaylistFragment.newInstance();
          playlistFragment.setPlayer(this.audioPlaylistPlayer);
          fragmentTransaction
          .add(ViewIds.content_frame, playlistFragment, "playlist")
          .addToBackStack("playlist")
          .commit();
        } else {
          PlaylistDialogFragment playlistDialog = PlaylistDialogFragment.newInstance();
          playlistDialog.setPlayer(this.audioPlaylistPlayer);
          playlistDialog.show(getSupportFragmentManager(), "playlist");
        }
        handled = true;
      }
      else {
        handled = super.onOptionsItemSelected(item);
      }
    }
    return handled;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean handled;
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      // The subclass is told the issue tag on each Back press, before any branch below runs.
      setIssueTag(nowReadingTitle);
      ScrubberDrawer scrubberDrawer = (ScrubberDrawer)findViewById(ViewIds.scrubber_drawer);
      // Back first closes an open scrubber drawer together with the action bar, then a visible
      // action bar alone, and only then may leave the activity.
      if ((scrubberDrawer != null) && (scrubberDrawer.drawerOpen)) {
        scrubberDrawer.hide();
        getActionBar().hide();
        this.actionBarBackground.setColor(getResources().getColor(ColorResources.custom_actionbar_background_color));
        handled = true;
      } else if (getActionBar().isShowing()) {
        getActionBar().hide();
        this.actionBarBackground.setColor(getResources().getColor(ColorResources.custom_actionbar_background_color));
        handled = true;
      } else if (fragmentManager.getBackStackEntryCount() <= 1) {
        if (this.audioPlaylistPlayer != null)
        {
          // The player is released before finishing, so playlist events that arrive later find
          // null and are ignored.
          this.audioPlaylistPlayer.release();
          this.audioPlaylistPlayer = null;
        }
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        IssueFragment issueFragment = (IssueFragment)fragmentManager.findFragmentByTag(nowReadingTitle);
        if ((issueFragment != null) && (issueFragment.issue != null)) {
          analyticsEvent.mParameters.put("issue", issueFragment.issue.issueGuid);
          List verticalListElements = issueFragment.issue.verticals;
          VerticalListElement vertical = null;
          // The article parameter is added only when verticalPosition falls inside the issue's
          // vertical list.
          if ((verticalPosition >= 0) && (verticalPosition < verticalListElements.size())) {
            vertical = (VerticalListElement)verticalListElements.get(verticalPosition);
          }
          if (vertical != null) {
            String vertName = vertical.subtitle;
            analyticsEvent.mParameters.put("article", vertName);
          }
        }
        analyticsEvent.mEventDescription = "App Exit";
        EventBus.getDefault().post(analyticsEvent);
        finish();
        handled = true;
      } else {
        handled = false;
      }
    } else {
      handled = super.onKeyUp(keyCode, event);
    }
    return handled;
  }

  @Override
  public final void onVerticalSelected(String magID, String vertID)
  {
    // Message code 4 carries the issue and vertical IDs to the service; a failed send is dropped.
    Message msg = Message.obtain(null, 4);
    Bundle bundle = new Bundle();
    bundle.putString("issueID", magID);
    bundle.putString("verticalID", vertID);
    msg.setData(bundle);
    try
    {
      this.serviceMessenger.send(msg);
    }
    catch (RemoteException localRemoteException)
    {
    }
  }

  @Override
  public final boolean isPageCached(String magID, String vertID) {
    FavoritesService service = FavoritesService.getInstance();
    // False when no FavoritesService instance exists.
    return service != null ? service.isBookmarkedInVertical(magID, vertID) : false;
  }

  public void onEvent(SingleTapEvent event)
  {
    // LinksNoChrome issues never toggle chrome on a tap or long press.
    if (isLinksNoChrome()) {
      return;
    }
    FragmentManager fragmentManager = getSupportFragmentManager();

    int backStackEntryCount = fragmentManager.getBackStackEntryCount();
    // Taps only toggle chrome while the issue is the top back stack entry.
    if ((backStackEntryCount > 0) && nowReadingTitle.equals(fragmentManager.getBackStackEntryAt(backStackEntryCount - 1).getName())) {
      IssueFragment issueFragment = (IssueFragment)fragmentManager.findFragmentByTag(nowReadingTitle);
      ActionBar actionBar = getActionBar();
      ScrubberDrawer drawer = (ScrubberDrawer)findViewById(ViewIds.scrubber_drawer);

      boolean scrubberVisible = false;
      if ((drawer != null) && ((actionBar.isShowing()) || (drawer.drawerOpen))) {
        scrubberVisible = true;
      }

      // For a longPressOnly issue a tap only hides chrome that is already visible; otherwise each
      // tap toggles it. E.g. chrome hidden plus longPressOnly: nothing happens.
      if ((!issueFragment.issue.longPressOnly) || (scrubberVisible))
        toggleActionBarAndScrubber();
    }
  }

  public void onEvent(ScrubberEvent scrubberEvent)
  {
    ActionBar actionBar = getActionBar();
    ScrubberDrawer drawer = (ScrubberDrawer)findViewById(ViewIds.scrubber_drawer);
    // Actions are matched ignoring case: "on" shows drawer, action bar and helper, "off" hides
    // only the drawer, "toggle" flips everything, and anything else is ignored.
    if (scrubberEvent.mAction.equalsIgnoreCase("on")) {
      if ((drawer != null) && (!drawer.drawerOpen))
        drawer.show();
      if ((actionBar != null) && (!actionBar.isShowing()))
        actionBar.show();
      if (!this.actionBarHelper.isVisible())
        this.actionBarHelper.show();
    } else if (scrubberEvent.mAction.equalsIgnoreCase("off")) {
      if ((drawer != null) && (drawer.drawerOpen))
        drawer.hide();
    } else if (scrubberEvent.mAction.equalsIgnoreCase("toggle")) {
      toggleActionBarAndScrubber();
    }
  }

  public void onEvent(LongPressEvent longPressEvent)
  {
    if (isLinksNoChrome()) {
      return;
    }
    // Unlike a tap, a long press toggles even for longPressOnly issues and whatever the back stack
    // holds.
    toggleActionBarAndScrubber();
  }

  public void onEvent(InternalLinkEvent internalLinkEvent) {
    // Destinations read as "section/action"; only the first two parts count, and one-part
    // destinations do nothing. E.g. "scrubber/toggle" becomes a ScrubberEvent with action
    // "toggle".
    String[] parts = internalLinkEvent.mDestination.split("/");
    if ((parts.length > 1) && (parts[0].equalsIgnoreCase("scrubber"))) {
      ScrubberEvent scrubberEvent = new ScrubberEvent();
      scrubberEvent.mAction = parts[1];
      onEvent(scrubberEvent);
    } else if ((parts.length > 1) && (parts[0].equalsIgnoreCase("share"))) {
      if (parts[1].equalsIgnoreCase("open")) {
        // The image and subject are rebuilt first so the chooser shares the page now selected.
        attachShareImage();
        startActivity(Intent.createChooser(this.shareIntent, getResources().getString(StringResources.shareactionprovider_share_with_application)));
      }
    } else if ((parts.length > 1) && (parts[0].equalsIgnoreCase("toc"))) {
      FragmentManager mgr = getSupportFragmentManager();
      boolean openToc = false;
      Fragment toc = mgr.findFragmentByTag("toc");
      if (parts[1].equalsIgnoreCase("open")) {
        openToc = true;
      } else if (parts[1].equalsIgnoreCase("close")) {
        openToc = false;
      } else if (parts[1].equalsIgnoreCase("toggle")) {
        // An unknown action leaves openToc false, so e.g. "toc/foo" closes an open table of
        // contents.
        openToc = toc == null;
      }
      if (openToc) {
        IssueFragment fragment = (IssueFragment)mgr.findFragmentByTag(nowReadingTitle);
        MIBIssue issue = fragment.issue;
        if (issue.lastVertical != null) {
          TocDialogFragment tocDialog = TocDialogFragment.newInstance(issue);
          tocDialog.show(getSupportFragmentManager(), "toc");
        }
      } else if (toc != null) {
        // Allows state loss because a link can fire after the state has been saved.
        mgr.beginTransaction().remove(toc).commitAllowingStateLoss();
      }
    } else if ((parts.length > 1) && (parts[0].equalsIgnoreCase("bookmarks"))) {
      FragmentManager mgr = getSupportFragmentManager();
      boolean openBookmarks = false;
      Fragment bookmarksFrag = mgr.findFragmentByTag("bookmarks");
      if (parts[1].equalsIgnoreCase("open")) {
        openBookmarks = true;
      } else if (parts[1].equalsIgnoreCase("close")) {
        openBookmarks = false;
      } else if (parts[1].equalsIgnoreCase("toggle")) {
        // As with toc, an unknown action closes an open bookmarks panel.
        openBookmarks = bookmarksFrag == null;
      }
      if (openBookmarks) {
        BookmarksFragment bookmarksFragment = BookmarksFragment.newInstance();
        if (this.bookmarksFullscreen) {
          mgr.beginTransaction().add(bookmarksFragment, "bookmarks").addToBackStack((String) null).commit();
        }
        else {
          bookmarksFragment.show(getSupportFragmentManager(), "bookmarks");
        }
      } else if (bookmarksFrag != null) {
        mgr.beginTransaction().remove(bookmarksFrag).commitAllowingStateLoss();
      }
    }
  }

  private void toggleActionBarAndScrubber() {
    ActionBar actionBar = getActionBar();
    ScrubberDrawer drawer = (ScrubberDrawer)findViewById(ViewIds.scrubber_drawer);
    ViewPager pager = null;
    if (drawer != null) {
      // With a drawer, chrome is shown when either part is hidden and hidden only when both show.
      if ((!actionBar.isShowing()) || (!drawer.drawerOpen)) {
        actionBar.show();
        drawer.show();
        this.actionBarHelper.show();
        pager = (ViewPager)findViewById(ViewIds.pager);
        if (pager != null) {
          ScrubberView scrubber = (ScrubberView)findViewById(ViewIds.scrubber);
          // The scrubber is set to the pager's current page so it opens on the page being read.
          scrubber.setSelection(pager.getCurrentItem());
        }
      } else {
        actionBar.hide();
        drawer.hide();
        this.actionBarHelper.hide();
      }
    } else if (actionBar.isShowing()) {
      actionBar.hide();
      this.actionBarHelper.hide();
    } else {
      actionBar.show();
      this.actionBarHelper.show();
    }
  }

  private String getDemoIssueName()
  {
    String[] contents = null;
    try {
      contents = getAssets().list("demo");
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    // The asset names are sorted with ResourceFileComparator and the first one is taken.
    List files = Arrays.asList(contents);
    Collections.sort(files, new ResourceFileComparator(getResources()));
    return "demo/" + (String)files.get(0);
  }

  @Override
  public final void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);
    if (this.fragmentRefs == null)
      this.fragmentRefs = new ArrayList<>();
    // Only VerticalFragments are tracked; other fragments pass through.
    if (VerticalFragment.class.isInstance(fragment)) {
      this.fragmentRefs.add(new WeakReference<Fragment>(fragment));
    }
  }

  private void openIssue(String path)
  {
    // -1 means no start vertical, so nothing is written to the StartingPosition preferences.
    loadIssue(path, -1);
  }

  private void loadIssue(String path, int startVertical) {
    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    IssueFragment lastIssue = (IssueFragment)manager.findFragmentByTag(nowReadingTitle);
    // The old issue and every tracked vertical fragment still alive leave in one transaction, and
    // both image caches are cleared so images of the old issue are dropped.
    if (lastIssue != null) {
      transaction.remove(lastIssue);
      for (WeakReference<Fragment> ref : this.fragmentRefs) {
        Fragment f = ref.get();
        if (f != null) {
          transaction.remove(f);
        }
      }
      this.fragmentRefs.clear();
      ImageLoader imageLoader = ImageLoader.getInstance();
      imageLoader.clearMemoryCache();
      imageLoader.clearDiskCache();

      transaction.commit();
    }
    // Share images are cached per vertical index and reused if present, so files from the old
    // issue must go before the new one can be shared.
    clearExternalCache();

    // Flag 1 pops inclusively, removing the entry named nowReadingTitle and everything above it.
    manager.popBackStack(nowReadingTitle, 1);
    transaction = manager.beginTransaction();
    if (startVertical != -1) {
      // The start vertical is stored under the issue path as key, e.g. path ".../issue7" maps to
      // 3.
      SharedPreferences prefs = getSharedPreferences("StartingPosition", 0);
      prefs.edit().putInt(path, startVertical).apply();
    }

    IssueFragment issueFragment = IssueFragment.newInstance(path);

    // Tag and back stack name are both nowReadingTitle; the tap handler checks the back stack name
    // and the other methods look up the tag.
    transaction
    .add(ViewIds.content_frame, issueFragment, nowReadingTitle)
    .addToBackStack(nowReadingTitle)
    .commit();

    // Each newly loaded issue resets the action bar color to the resource value.
    this.actionBarBackground.setColor(getResources().getColor(ColorResources.custom_actionbar_background_color));

    ScrubberEvent scrubberEvent = new ScrubberEvent();
    scrubberEvent.mAction = "off";
    // A new issue starts with the scrubber off.
    onEvent(scrubberEvent);
  }

  public void onEventMainThread(CompressEvent event) {
    // Only CompressEvent itself passes; subclasses are ignored.
    if ((event != null) && (event.getClass().equals(CompressEvent.class))) {
      // A start event shows the dialog with the entry count as its maximum; if that event is not
      // also done, the progress update below runs as well.
      if (event.isStarted) {
        Bundle args = new Bundle();
        args.putInt("max", event.mNumOfEntries);
        this.progressFragment.setArguments(args);
        this.progressFragment.show(getSupportFragmentManager(), "compress_progress");
      }
      if (event.isDone) {
        if (this.progressFragment != null) {
          if (this.progressFragment.isAdded())
            this.progressFragment.dismiss();
          else {
            // Dismissing a dialog that is not added may throw NullPointerException, which is
            // dropped.
            try {
              this.progressFragment.dismissAllowingStateLoss();
            }
            catch (NullPointerException ex)
            {
            }
          }
        }
        if ((event.result) && (event.mMIBPath != null)) {
          Toast.makeText(getApplicationContext(), StringResources.compress_notification_message, Toast.LENGTH_SHORT).show();
        } else {
          // On failure any partial output at the MIB path is deleted before the error toast.
          if (event.mMIBPath != null) {
            File issueFile = new File(event.mMIBPath);
            if (issueFile.exists()) {
              CommonUtils.deleteRecursively(issueFile);
            }
          }
          Toast.makeText(getApplicationContext(), StringResources.compress_error_notification_message, Toast.LENGTH_SHORT).show();
        }
      } else {
        this.progressFragment.setProgress(event.mProgress);
      }
    }
  }

  public void onEventMainThread(LoadNewMIBEvent loadNewMIBEvent) {
    String issuePath = loadNewMIBEvent.mMIBPath;
    if (issuePath != null) {
      // A start vertical of 0 counts as none and is passed as -1; e.g. 3 is stored and 0 is not.
      if (loadNewMIBEvent.mStartVertical != 0)
        loadIssue(issuePath, loadNewMIBEvent.mStartVertical);
      else {
        loadIssue(issuePath, -1);
      }
      if (appboyEnabled) {
        Appboy.getInstance(this).logCustomEvent("Issue Opened");
      }
    }
  }

  public void onEventMainThread(LoadDemoMIBEvent loadDemoMIBEvent) {
    if (isFinishing()) {
      return;
    }
    // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); older versions check only isFinishing.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) || (!isDestroyed()))
      loadDemoIssue();
  }

  public void onEventMainThread(AudioPlaylistEvent audioPlaylistEvent)
  {
    // Events are dropped once the player is released on exit.
    if (this.audioPlaylistPlayer != null)
      this.audioPlaylistPlayer.onPlaylistEvent(audioPlaylistEvent);
  }

  public void onEvent(VerticalSelectedEvent verticalSelectedEvent)
  {
    // Recorded before the scroll check, so share and analytics see the new page at once.
    this.verticalPosition = verticalSelectedEvent.mPosition;
    final ViewPager pager = (ViewPager)findViewById(ViewIds.pager);
    // The pager is still when scrollX equals current item times width, e.g. item 2 at width 1080
    // needs scrollX 2160.
    if ((pager != null) && (pager.getScrollX() != pager.getCurrentItem() * pager.getWidth())) {
      // A jump selects its page before the pager scrolls there: the share picture waits for a frame
      // with the pager still. The pager's one page change listener stays the page indicator's.
      pager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          if (pager.getScrollX() == pager.getCurrentItem() * pager.getWidth()) {
            pager.getViewTreeObserver().removeOnPreDrawListener(this);
            EventBus.getDefault().post(new UpdateShareEvent());
          }
          // Returning true lets every frame draw while the listener waits.
          return true;
        }
      });
    } else {
      EventBus.getDefault().post(new UpdateShareEvent());
    }
  }

  public void onEventMainThread(ToggleMenuItemVisbilityEvent toggleEvent)
  {
    this.menuItemVisibility = toggleEvent.visibility;
    // The new value takes effect when the menu is prepared again in onPrepareOptionsMenu.
    invalidateOptionsMenu();
  }

  public void onEventMainThread(MIBIssueAvailableEvent issueAvailableEvent)
  {
    invalidateOptionsMenu();
  }

  public void onEventMainThread(DecompressEvent decompressEvent) {
    // Only finished events of exactly DecompressEvent are handled; progress events do nothing
    // here.
    if ((decompressEvent != null) && (decompressEvent.getClass().equals(DecompressEvent.class)) && (decompressEvent.isDone)) {
      if ((decompressEvent.result) && (decompressEvent.mDecompressPath != null)) {
        // When the resource flag is set, any issue except the demo asks for confirmation before
        // opening; the demo and all issues with the flag off open at once.
        if ((getResources().getBoolean(IntegerResources.notify_decompress_complete)) && (!decompressEvent.mDecompressPath.equals(getDemoIssuePath()))) {
          ConfirmDialog.newInstance(StringResources.read_now_title, StringResources.read_now_message, decompressEvent.mDecompressPath).show(getSupportFragmentManager(), null);
        } else {
          openIssue(decompressEvent.mDecompressPath);
        }
      } else {
        // A failed decompression deletes its partial folder, then shows an error toast.
        if (decompressEvent.mDecompressPath != null) {
          File issueDir = new File(decompressEvent.mDecompressPath);
          if (issueDir.exists()) {
            CommonUtils.deleteRecursively(issueDir);
          }
        }
        Toast.makeText(getApplicationContext(), StringResources.decompress_error_notification_message, Toast.LENGTH_SHORT).show();
      }
    }
  }

  public void onEvent(UpdateShareEvent updateShareEvent) {
    // Before the options menu exists there is no provider and nothing happens; setting the intent
    // again lets the provider pick up the new extras.
    if (this.shareActionProvider != null) {
      attachShareImage();
      this.shareActionProvider.setShareIntent(this.shareIntent);
    }
  }

  @Override
  public final boolean logShare(Intent intent) {
    IssueFragment fragment = (IssueFragment)getSupportFragmentManager().findFragmentByTag(nowReadingTitle);
    AnalyticsEvent analyticsEvent = new AnalyticsEvent();
    analyticsEvent.mEventDescription = "Article Shared";
    // Assumes an issue fragment is open; the article falls back to "" when verticalPosition is out
    // of range.
    analyticsEvent.mParameters.put("issue", fragment.issue.issueGuid);
    List verticalListElements = fragment.issue.verticals;

    VerticalListElement vertical = null;
    if ((this.verticalPosition >= 0) && (this.verticalPosition < verticalListElements.size())) {
      vertical = (VerticalListElement)verticalListElements.get(this.verticalPosition);
    }
    String vertName = "";
    if (vertical != null) {
      vertName = vertical.subtitle;
    }
    analyticsEvent.mParameters.put("article", vertName);
    // The method is the chosen component's short flattened name, e.g. "pkg/.ShareActivity".
    analyticsEvent.mParameters.put("method", intent.getComponent().flattenToShortString());
    EventBus.getDefault().post(analyticsEvent);

    if (appboyEnabled) {
      // The chosen package is matched by substring against three known apps; any other target logs
      // nothing to Appboy.
      com.appboy.b.c_2 appboyEvent = null;
      String shareMethod = intent.getComponent().flattenToShortString();
      if (shareMethod.contains("com.google.android.apps.plus")) {
        appboyEvent = com.appboy.b.c_2.GOOGLE;
      }
      else if (shareMethod.contains("com.facebook.katana")) {
        appboyEvent = com.appboy.b.c_2.FACEBOOK;
      }
      else if (shareMethod.contains("com.twitter.android")) {
        appboyEvent = com.appboy.b.c_2.TWITTER;
      }

      if (appboyEvent != null) {
        Appboy.getInstance(this).logShare(appboyEvent);
      }
    }
    return false;
  }

  // Renders the current issue view to a JPEG in the external cache and puts it into the share intent.
  private void attachShareImage() {
    IssueFragment fragment = (IssueFragment)getSupportFragmentManager().findFragmentByTag(nowReadingTitle);
    MIBIssue issue = fragment.issue;
    // Nothing changes when no valid vertical is selected; the intent keeps its old extras.
    if ((this.verticalPosition >= 0) && (this.verticalPosition <= issue.verticals.size() - 1)) {
      // One file per vertical index; an existing file is reused without rendering again, which is
      // why loadIssue clears the cache.
      File tempFile = new File(getExternalCacheDir() + File.separator + "vertical_" + verticalPosition + ".jpg");
      Bundle extras = new Bundle();
      if (!tempFile.exists()) {
        FileOutputStream stream = null;
        try {
          View view = findViewById(ViewIds.issueViewFrame);
          if (view == null) {
            return;
          }
          // A view of zero width or height makes createBitmap throw IllegalArgumentException,
          // which leaves the intent untouched.
          Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
          Canvas c = new Canvas(bitmap);
          // The view is drawn at its own size into the bitmap and then laid out again and redrawn
          // on screen.
          view.layout(0, 0, view.getWidth(), view.getHeight());
          view.draw(c);
          stream = new FileOutputStream(tempFile);
          // JPEG at quality 70 of 100 keeps the shared file small.
          bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
          view.requestLayout();
          view.invalidate();
        }
        catch (IllegalArgumentException e) {
          return;
        }
        catch (FileNotFoundException e) {
          // When the file cannot be written, the intent switches to text; the subject and text are
          // still attached below.
          this.shareIntent.setType("plain/text");
        }
        finally {
          if (stream != null) {
            try {
              stream.flush();
              stream.close();
            }
            catch (IOException ioe) {
              this.shareIntent.setType("plain/text");
            }
          }
        }
      }

      // The stream extra is attached only if a file exists, whether newly written or from an
      // earlier call.
      if (tempFile.exists()) {
        extras.putParcelable("android.intent.extra.STREAM", Uri.fromFile(tempFile));
      }

      String vertTitle = issue.verticals.get(verticalPosition).subtitle;
      String brandTitle = issue.mBrand;
      String releaseTitle = issue.releasedAt;
      // E.g. vertical "Cover", brand "Mag" and release "Spring" give "Cover from Mag, Spring"; a
      // null release drops the comma part.
      String subject = vertTitle + " from " + brandTitle + (releaseTitle != null ? ", " + releaseTitle : "");
      extras.putString("android.intent.extra.SUBJECT", subject);
      extras.putString("android.intent.extra.TEXT", subject);
      // replaceExtras drops every earlier extra, so a stream from another page cannot remain.
      this.shareIntent.replaceExtras(extras);
    }
  }

  private void clearExternalCache() {
    File cacheDir = getExternalCacheDir();
    if ((cacheDir != null) && (cacheDir.exists())) {
      File[] files = cacheDir.listFiles();
      // Only top-level entries are deleted; File.delete leaves a non-empty subfolder in place.
      for (File file : files)
        file.delete();
    }
  }

  @Override
  protected void onPause()
  {
    EventTracker eventTracker = EventTracker.getInstance();
    if (EventTracker.initialized) {
      // Each configured tracker type ends its session here, matching the start in onResume; type 1
      // has no pause step.
      for (TrackerConfig config : eventTracker.trackerConfigs) {
        switch (config.type) {
        case 2:
          if (eventTracker.screenTracker != null) {
            eventTracker.screenTracker.close();
            eventTracker.screenTracker.b();
          }
          break;
        case 4:
          com.a.a.b.e.a().b();
          break;
        case 3:
          FlurryAgent.onEndSession(this);
        }
      }
    }

    // In-app messages stop before super.onPause; onResume turns them back on.
    if (((pushEnabled) || (appboyEnabled)) && (!isAmazonDevice())) {
      GcmRegistrar.getInstance(this);
      GcmRegistrar.stopAppboyInAppMessages(this);
    }

    super.onPause();
  }

  @Override
  protected void onResume()
  {
    EventTracker eventTracker = EventTracker.getInstance();
    if (EventTracker.initialized) {
      // Trackers start before super.onResume; for types 1 and 3, config.value is passed to the
      // tracker.
      for (TrackerConfig config : eventTracker.trackerConfigs) {
        switch (config.type) {
        case 1:
          eventTracker.googleTracker = com.google.android.gms.b.a_2.a(getApplicationContext()).a(config.value);
          break;
        case 2:
          if (eventTracker.screenTracker != null) {
            eventTracker.screenTracker.a();
          }
          break;
        case 4:
          com.a.a.b.e sessionTracker = com.a.a.b.e.a(this);
          sessionTracker.a(true);
          sessionTracker.a(10000);
          sessionTracker.b(this);
          break;
        case 3:
          // The session starts with config.value as the key and sends over HTTPS.
          FlurryAgent.onStartSession(this, config.value);
          FlurryAgent.setUseHttps(true);
        }
      }
    }

    super.onResume();
    // Rebuilds the menu so item visibility reflects the issue state after returning.
    invalidateOptionsMenu();
    if (((pushEnabled) || (appboyEnabled)) && (!isAmazonDevice())) {
      // Play Services are checked again on every resume; refreshing the in-app slideups also
      // requires the registrar's own appboyEnabled flag.
      GcmRegistrar.getInstance(this).checkPlayServices(this);
      if (appboyEnabled) {
        com.appboy.ui.e.a_2.a().a(this);
        if (GcmRegistrar.appboyEnabled)
          Appboy.getInstance(this).requestSlideupRefresh();
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (((pushEnabled) || (appboyEnabled)) && (!isAmazonDevice())) {
      GcmRegistrar.getInstance(this);
      GcmRegistrar.stopAppboySession(this);
    }

    // Pairs with bindService in onStart.
    unbindService(this.serviceConnection);
  }

  public void onEvent(NetworkConnectivityEvent networkEvent) {
    // Registers unless already registered; the receiver's first reconnect or onDestroy undoes it.
    if ((networkEvent.startBroadcastReceiver) && (!this.receiverRegistered)) {
      registerReceiver(this.connectivityReceiver, 
        new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
      this.receiverRegistered = true;
    }
  }

  /**
   * Called on each Back press with the issue tag.
   */
  protected abstract void setIssueTag(String paramString);

  private boolean isLinksNoChrome() {
    IssueFragment fragment = (IssueFragment)getSupportFragmentManager().findFragmentByTag(nowReadingTitle);
    // False when no issue fragment is open.
    return (fragment != null) && (fragment.issue.navigationMode == NavigationMode.LinksNoChrome);
  }

  private static boolean isAmazonDevice() {
    // Case-insensitive match on the manufacturer; a match skips every push and Play Services call
    // in this activity.
    return Build.MANUFACTURER.equalsIgnoreCase("amazon");
  }

  /**
   * Click listener for the drawer list, built with this activity at construction.
   */
  public final AdapterView.OnItemClickListener itemClickListener = new DrawerItemClickListener(this);

  /**
   * Registered from NetworkConnectivityEvent and unregistered in onDestroy if still registered.
   */
  final BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

  /**
   * The connection passed to both bindService and unbindService; keeping one instance lets the
   * unbind match the bind.
   */
  private ServiceConnection serviceConnection = new ReaderServiceConnection(this);
}
