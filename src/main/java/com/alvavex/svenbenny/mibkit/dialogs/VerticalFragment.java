/*
 * Shows one vertical of an issue as a support-library Fragment: it parses the vertical's XML into
 * a model, lays out a horizontal slide deck with a scrolling tower over it, and drives media,
 * popups and usage events as the vertical is selected and left. newInstance packs the
 * configuration into arguments, onCreate derives the scale and border from them, onCreateView
 * parses and builds the views, and onViewCreated registers for sticky EventBus events and restores
 * playback and media flags. A VerticalSelectedEvent matching this position and issue enters the
 * vertical; any other one leaves it if it is selected. The main player's state moves between the
 * saved Bundle, pendingState and the player across rotation, pause and resume. The static issue
 * callbacks are shared by every instance.
 */
package com.alvavex.svenbenny.mibkit.dialogs;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.StyleResources;
import com.alvavex.svenbenny.mibkit.adapters.SlidePagerAdapter;
import com.alvavex.svenbenny.mibkit.adapters.TowerScrollAdapter;
import com.alvavex.svenbenny.mibkit.callbacks.IssueCallbacks;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.DoubleTapEvent;
import com.alvavex.svenbenny.mibkit.events.ScrollToBlockEvent;
import com.alvavex.svenbenny.mibkit.events.TransitionEvent;
import com.alvavex.svenbenny.mibkit.events.VerticalSelectedEvent;
import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.Deck;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.ImageSpec;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.PresentationMode;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.model.Tower;
import com.alvavex.svenbenny.mibkit.model.TriggerType;
import com.alvavex.svenbenny.mibkit.model.Vertical;
import com.alvavex.svenbenny.mibkit.parser.VerticalXmlParser;
import com.alvavex.svenbenny.mibkit.utils.AudioPlayerProvider;
import com.alvavex.svenbenny.mibkit.utils.BasicMediaPlayer;
import com.alvavex.svenbenny.mibkit.utils.BlockActionHandler;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;
import com.alvavex.svenbenny.mibkit.views.DeckViewSlideIndicator;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;
import com.alvavex.svenbenny.mibkit.views.TowerContentView;
import com.alvavex.svenbenny.mibkit.views.TowerScrollListener;
import com.alvavex.svenbenny.mibkit.views.TowerScrollView;
import com.alvavex.svenbenny.mibkit.views.VerticalView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class VerticalFragment extends Fragment implements TowerScrollListener {

  static final String TAG = VerticalFragment.class.getSimpleName();

  /**
   * Read from the arguments in onCreate; onCreateView parses the file vertical.xml inside this
   * folder.
   */
  private String verticalPath;
  private String issueGuid;
  private String mibVersion;
  String mibPath;
  public String verticalName;
  /**
   * Compact layout flag: it keeps the bookmark icon off the side border, and in portrait it widens
   * the deck and tower and shifts them left by the border width.
   */
  boolean compact;

  /**
   * Index of this vertical; the scroll, double-tap, transition and selection events are acted on
   * only when their position equals this one.
   */
  public int position;

  float hotzoneMargin;
  private boolean bookmarkEnabled;
  /**
   * True while this vertical is the selected one; only VerticalSelectedEvent sets it, and it gates
   * playback restore in onResume and media switching on page changes.
   */
  public boolean selected;

  /**
   * Static, so shared by all fragments; newInstance keeps the last non-null callbacks, and
   * onCreateView starts the bookmark check only when this is set.
   */
  static IssueCallbacks issue;

  /**
   * Parsed model, filled in onCreateView; the event handlers and helpers below dereference it, so
   * they need the view to have been built.
   */
  public Vertical vertical;

  /**
   * Guards display mode 2 media: while true, playSlideMedia and handleMediaEvent skip such media,
   * and playing one sets it. onResume clears it, and enterVertical replaces it with the tower's
   * answer.
   */
  private boolean returnedFromExternalMedia = false;

  /**
   * Whether the previous instance was selected, read back from the "wasSelected" key that
   * onSaveInstanceState writes from selected.
   */
  private boolean wasSelected = false;
  /**
   * Set once enterVertical has run; it stops onResume from entering the vertical a second time.
   */
  private boolean selectionTriggered = false;
  /**
   * True when the vertical requires an orientation other than the current one; it is set in
   * onCreateView, and while it is true a selection event leaves selected false.
   */
  private boolean invalidOrientation = false;
  /**
   * View names of media played once per issue and once per vertical; playSlideMedia checks and
   * fills them, and both are saved with the instance state.
   */
  public ArrayList<String> mediaPlayedIssues = new ArrayList<>();
  public ArrayList<String> mediaPlayedVerticals = new ArrayList<>();
  private boolean hideIfInvalidOrientation = false;

  /**
   * Id of the slide whose media playSlideMedia last started.
   */
  public String currentSlideId;
  /**
   * Built in onCreate around ReaderGestureListener, which turns a double tap into a DoubleTapEvent
   * for this position.
   */
  GestureDetector gestureDetector;

  /**
   * Main player, keyed by this position for saving and copying its state; extra players from
   * newPlayback are kept in playbacks and released on pause and on leaving.
   */
  public BasicMediaPlayer playback;
  ArrayList<BasicMediaPlayer> playbacks = new ArrayList<>();
  private DeckViewPager deckPager;
  /**
   * Screen-to-issue scale from onCreate; issueSize is the issue size multiplied by it.
   */
  private float scale;
  /**
   * Taken from vertical.scale for reversed verticals; 1 - towerAlpha is the lowest alpha the deck
   * fades to under the tower.
   */
  private float towerAlpha;
  private IssueSize issueSize;
  private TowerScrollView towerView;

  /**
   * Per media view name, whether its video was playing when its slide was paused; playSlideMedia
   * resumes only videos flagged here.
   */
  private Map<String, ReaderState> mediaStates = new HashMap<>();

  /**
   * Main player state held while the fragment is paused or not selected; onResume restores it, and
   * onSaveInstanceState copies it if the player is not prepared.
   */
  private Bundle pendingState;
  /**
   * One saved state per extra player released in onPause; onResume turns each back into a player
   * when selected.
   */
  private ArrayList<Bundle> pendingBundles = new ArrayList<>();

  IssueBorder issueBorder;

  View bookmarkIcon;

  private Time startTime;

  /**
   * Calls the full factory with hideIfInvalidOrientation set to false.
   */
  public static VerticalFragment newInstance(int position, String path, IssueCallbacks issue,
                                             String mibGuid, String mibPath, float hotzoneMargin,
                                             String verticalName, IssueSize issueSize,
                                             boolean compactVertical, boolean enableBookmark,
                                             String mibVersion) {
    return newInstance(position, path, issue, mibGuid, mibPath, hotzoneMargin, verticalName,
        issueSize, compactVertical, enableBookmark, mibVersion, false);
  }

  /**
   * Packs every setting into the argument bundle under the keys onCreate reads back, so they
   * survive fragment recreation, and stores the issue callbacks in the static field.
   */
  public static VerticalFragment newInstance(int position, String path, IssueCallbacks issue,
                                             String mibGuid, String mibPath, float hotzoneMargin,
                                             String verticalName, IssueSize issueSize,
                                             boolean compactVertical, boolean enableBookmark,
                                             String mibVersion, boolean hideIfInvalidOrientation) {
    VerticalFragment f = new VerticalFragment();
    Bundle args = new Bundle();
    // These keys must match those read in onCreate; "Issue size" is required, because onCreate
    // multiplies its height and width.
    args.putInt("pos", position);
    args.putString("path", path);
    args.putString("issueGuid", mibGuid);
    args.putString("mibPath", mibPath);
    args.putFloat("hotzoneMargin", hotzoneMargin);
    args.putString("verticalName", verticalName);
    args.putParcelable("Issue size", issueSize);
    args.putBoolean("compactVertical", compactVertical);
    args.putBoolean("enableBookmark", enableBookmark);
    args.putString("mibVersion", mibVersion);
    args.putBoolean("hide_if_invalid_orientation", hideIfInvalidOrientation);
    f.setArguments(args);

    // The overlay pager passes no callbacks; the reader's stay, for the bookmark icons.
    if (issue == null) {
      issue = VerticalFragment.issue;
    }
    VerticalFragment.issue = issue;
    return f;
  }

  /**
   * Reads the arguments and any saved selection flags, then creates the gesture detector and the
   * main player and derives the scaled issue size and border that onCreateView lays out with.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    IssueSize size = null;
    Bundle b = getArguments();
    if (b != null) {
      position = b.getInt("pos");
      verticalPath = b.getString("path");
      issueGuid = b.getString("issueGuid");
      mibPath = b.getString("mibPath");
      hotzoneMargin = b.getFloat("hotzoneMargin");
      verticalName = b.getString("verticalName");
      size = (IssueSize) b.getParcelable("Issue size");
      compact = b.getBoolean("compactVertical");
      bookmarkEnabled = b.getBoolean("enableBookmark");
      // newInstance never writes this key, so a bundle made only by it yields false here.
      returnedFromExternalMedia = b.getBoolean("return from external media");
      mibVersion = b.getString("mibVersion");
      hideIfInvalidOrientation = b.getBoolean("hide_if_invalid_orientation");
    }

    if (savedInstanceState != null) {
      // Missing keys default to false, so a first start is neither selected nor triggered.
      wasSelected = savedInstanceState.getBoolean("wasSelected", false);
      selectionTriggered = savedInstanceState.getBoolean("selectionTriggered", false);
    }
    gestureDetector =
        new GestureDetector(getActivity(), new ReaderGestureListener());
    playback = new BasicMediaPlayer(getActivity(), position);

    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int orientation = getResources().getConfiguration().orientation;
    // Scale comes from the display metrics and the unscaled issue size; each side is then
    // multiplied and truncated, e.g. height 1024 and width 768 at scale 1.25 give 1280 by 960.
    scale = BlockLayoutUtils.computeScale(
        getResources().getDisplayMetrics(), size);
    issueSize = new IssueSize((int) (size.height * scale),
        (int) (size.width * scale));
    // The border is computed from the window's metrics, the current orientation and the scaled
    // size; the bookmark, indicator, tower and compact layouts all offset by it.
    issueBorder =
        new IssueBorder(metrics, orientation, issueSize.height, issueSize.width);
  }

  /**
   * Writes state only when a vertical was parsed; onViewCreated and restoreMediaStates read these
   * keys back on recreation.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (vertical != null) {
      outState.putParcelable("vertical", vertical);
      outState.putBoolean("selectionTriggered", selectionTriggered);
      // The current selected flag is stored as "wasSelected", which the next instance reads back
      // into wasSelected.
      outState.putBoolean("wasSelected", selected);
      outState.putBoolean("return from external media", returnedFromExternalMedia);
      // Stored under "orientation"; onViewCreated compares it with the configuration's orientation
      // to detect a layout change.
      outState.putInt("orientation", vertical.layoutMode);
      // The shown slide is saved only for spread verticals that have a current slide.
      if (vertical.spread && deckPager != null &&
          deckPager.getCurrentSlide() != null) {
        outState.putString("selectedSlideId", deckPager.getCurrentSlide().id);
      }
      outState.putStringArrayList("media has played once issue list", mediaPlayedIssues);
      outState.putStringArrayList("media has played once vertical list", mediaPlayedVerticals);

      // A prepared player in a valid orientation writes its own state; otherwise any pending copy
      // taken in onPause or onViewCreated is passed on, so it survives repeated recreation.
      if (!invalidOrientation && playback.prepared) {
        playback.saveInstanceState(outState);
      } else if (pendingState != null) {
        BasicMediaPlayer.
            copyInstanceState(pendingState, outState, position);
      }
      // One "<viewName>_playing" flag per tracked media view, read back by restoreMediaStates.
      for (Map.Entry<String, ReaderState> entry :
          mediaStates.entrySet()) {
        outState.putBoolean(entry.getKey() + "_playing", entry.getValue().loaded);
      }
    }

  }

  /**
   * Runs after onCreateView, so vertical and the pager are already set. It subscribes for events,
   * restores the played-once lists, the spread slide, the playback state and the media flags, and
   * raises the turn overlay when the orientation is wrong.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    EventBus bus = EventBus.getDefault();
    // Sticky registration delivers the last posted events of each handled type right away, such as
    // a selection posted before this view existed; the handlers remove the events they consume.
    bus.registerSticky(this);
    boolean changedLayout = false;
    if (savedInstanceState != null) {
      int orientation = getResources().getConfiguration().orientation;
      int savedOrientation = savedInstanceState.getInt("orientation", orientation);
      // The per-vertical played-once list is restored only after an orientation change; the
      // per-issue list is restored on every recreation.
      changedLayout = savedOrientation != orientation;
      if (changedLayout) {
        mediaPlayedVerticals = savedInstanceState.getStringArrayList("media has played once vertical list");
      }
      mediaPlayedIssues = savedInstanceState.getStringArrayList("media has played once issue list");
    }
    // After a layout change in a spread vertical, the first slide whose id matches the saved one
    // becomes current; with no match the pager stays where it is.
    if (changedLayout && vertical != null && vertical.spread) {
      String selectedSlideId = savedInstanceState.getString("selectedSlideId", null);
      if (selectedSlideId != null && vertical != null && vertical.getDeck() != null &&
          deckPager != null) {
        ArrayList<Slide> slides = vertical.getDeck().slides;
        for (int i = 0; i < slides.size(); i++) {
          Slide slide = slides.get(i);
          if (slide.id.equals(selectedSlideId)) {
            deckPager.setCurrentItem(i);
            break;
          }
        }
      }
    }
    if (vertical != null && savedInstanceState != null) {
      // A fragment that was and still is selected in a valid orientation resumes playback at once;
      // one that was selected but is not keeps a copy in pendingState for onResume or the next
      // save.
      if (!invalidOrientation && wasSelected && selected) {
        playback.
            restoreInstanceState(savedInstanceState);
      } else if (wasSelected) {
        if (pendingState == null) {
          pendingState = new Bundle();
        }
        BasicMediaPlayer.copyInstanceState
            (savedInstanceState, pendingState, position);
      }
      // Rebuilds mediaStates from every media item in the deck slides and the tower.
      if (vertical.getDeck() != null) {
        for (Slide slide : vertical.getDeck().slides) {
          for (Block b : slide.blocks) {
            restoreMediaStates(b, savedInstanceState);
          }
        }
      }
      if (vertical.getTower() != null) {
        for (Block b : vertical.getTower().blocks) {
          restoreMediaStates(b, savedInstanceState);
        }
      }
    }
    // vertical.paddingLeft holds a required orientation compared with the configuration's; when
    // they differ and the fragment isn't hidden, the turn overlay is shown and consumes every
    // touch so the content can't be used.
    if (!hideIfInvalidOrientation && vertical.paddingLeft != 0) {
      View turnOverlay = view.findViewById(IdResources.
          turn_overlay);
      int curOrientation = getResources().getConfiguration().orientation;
      if (curOrientation != vertical.paddingLeft) {
        turnOverlay.setVisibility(View.VISIBLE);
        turnOverlay.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            return true;
          }
        });
      }
    }
  }

  /**
   * Records each media item's saved "<viewName>_playing" flag; a missing key counts as not
   * playing.
   */
  private void restoreMediaStates(Block b, Bundle savedInstanceState) {
    for (AbstractBlockItem ab : b.items) {
      if (MediaBlock.class.isInstance(ab)) {
        MediaBlock mb = (MediaBlock) ab;
        ReaderState state = new ReaderState();
        state.loaded =
            savedInstanceState.getBoolean(mb.viewName + "_playing", false);
        mediaStates.put(mb.viewName,
            state);
      }
    }
  }

  /**
   * Releases every player while paused; the main player's state goes to pendingState and each
   * extra player's state to its own bundle, and the list is cleared so onResume creates fresh
   * players.
   */
  @Override
  public void onPause() {
    super.onPause();
    if (playback.prepared) {
      if (pendingState == null) {
        pendingState = new Bundle();
      }
      playback.saveInstanceState(pendingState);
      playback.release();
    }
    for (BasicMediaPlayer player : playbacks) {
      Bundle savedInstanceState = new Bundle();
      player.saveInstanceState(savedInstanceState);
      player.release();
      pendingBundles.add(savedInstanceState);
    }
    playbacks.clear();
  }

  @Override
  public void onResume() {
    // Only the selected fragment restores players; otherwise the pending state waits, and
    // pendingBundles keeps growing across further pauses.
    if (selected) {
      if (pendingState != null) {
        playback.
            restoreInstanceState(pendingState);
        pendingState = null;
      }
      for (Bundle b : pendingBundles) {
        // Restored extra players get NO_ID rather than this position, like those from newPlayback.
        BasicMediaPlayer player = new BasicMediaPlayer(getActivity(),
            BasicMediaPlayer.NO_ID);
        player.restoreInstanceState(b);
        playbacks.add(player);
      }
      pendingBundles.clear();

      // Enters the vertical here if no selection has done so yet, e.g. when the selection arrived
      // before the fragment was resumed.
      if (!selectionTriggered) {
        enterVertical();
      }
    }
    // Cleared on every resume, so display mode 2 media may play again after returning.
    returnedFromExternalMedia = false;
    super.onResume();
  }

  /**
   * Removes the sticky event before scrolling so that a later registration does not deliver it
   * again.
   */
  public void onEventMainThread(ScrollToBlockEvent event) {
    if (this.position == event.mPosition) {
      EventBus.getDefault().removeStickyEvent(event);
      scrollToBlock(event.mBlockID, event.mAction);
    }
  }

  /**
   * Toggles the tower over the deck for shadowed verticals that have both. For reversed ones the
   * deck alpha follows the tower's scroll, e.g. scrollY 250, height 1000 and towerAlpha 0.8 give
   * (1 - 0.5) * 0.8 = 0.4, with 1 - 0.8 = 0.2 as the floor; hiding the tower makes the deck
   * opaque.
   */
  public void onEventMainThread(DoubleTapEvent event) {
    if (this.position == event.mPosition &&
        vertical.shadowed && vertical.getDeck() != null && towerView != null) {
      boolean hide = towerView.getVisibility() != View.INVISIBLE;
      towerView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
      if (vertical.reversed && deckPager != null) {
        float alpha = ((1 - towerView.getScrollY() * 2f /
            issueSize.height) * towerAlpha);
        if (alpha < (1 - towerAlpha)) {
          alpha = 1 - towerAlpha;
        }
        deckPager.setAlpha(hide ? 1 : alpha);
      }
    }
  }

  public void onEventMainThread(TransitionEvent event) {
    if (this.position == event.mPosition) {
      Logger.debug("VerticalFragment", "TransitionEvent received!");
      // A transition with no content returns to page 0, unless the pager is already on page 0 with
      // no scroller running.
      if (event.mTransition == null) {
        Logger.debug("VerticalFragment", "Empty TransitionEvent!");
        if (deckPager.getCurrentItem() == 0 &&
            !(deckPager.scroller != null && !deckPager.scroller.isFinished())) {
          return;
        } else {
          Logger.debug("VerticalFragment", "Changing to view 0!");
          deckPager.transitionToPage(0, new ImageSpec());
        }
      } else {
        Deck deck = vertical.getDeck();
        if (deck != null) {
          // Picks the last slide whose id equals the source ignoring case, or 0 with no match,
          // e.g. slides a, b, c and source "B" give 1.
          int slide = 0;
          ArrayList<Slide> slides = deck.slides;
          for (int i = 0; i < slides.size(); i++) {
            slide = slides.get(i).id.equalsIgnoreCase(event.mTransition.source) ? i : slide;
          }
          Logger.debug("VerticalFragment", "not empty, changing to position " + slide);
          deckPager.transitionToPage(slide, event.mTransition);
        }
      }
    }
  }

  public void onEventMainThread(VerticalSelectedEvent event) {
    // Matches both the position and the issue GUID; only a matching event is removed from the
    // sticky store.
    if (event.mPosition == position &&
        issueGuid.equals(event.mIssueGUID)) {
      EventBus.getDefault().removeStickyEvent(event);
      // Enters only on a change from unselected to selected; in an invalid orientation selected is
      // forced to false and nothing is entered.
      boolean enter = !invalidOrientation && !selected;
      selected = !invalidOrientation;
      if (enter) {
        enterVertical();
      }
    } else {
      if (selected) {
        selected = false;
        // Pauses every unmuted display mode 3 media item on all slides through the main player,
        // then does the same for the tower's blocks.
        if (vertical.deck != null && !vertical.deck.slides.isEmpty()) {
          for (Slide slide : vertical.deck.slides) {
            for (Block block : slide.blocks) {
              for (AbstractBlockItem item : block.items) {
                if (MediaBlock.class.isInstance(item)) {
                  MediaBlock mediaBlock = (MediaBlock) item;
                  if (mediaBlock.displayMode == 3 && !mediaBlock.muted) {
                    BlockActionHandler.handleAction(getActivity(),
                        getView(),
                        playback,
                        mediaBlock,
                        "pause",
                        vertical.title,
                        issueGuid);
                  }
                }
              }
            }
          }
        }
        if (vertical.tower != null && !vertical.tower.blocks.isEmpty()) {
          for (Block block : vertical.tower.blocks) {
            for (AbstractBlockItem item : block.items) {
              if (MediaBlock.class.isInstance(item)) {
                MediaBlock mediaBlock = (MediaBlock) item;
                if (mediaBlock.displayMode == 3 && !mediaBlock.muted) {
                  BlockActionHandler.handleAction(getActivity(), getView(),
                      playback, mediaBlock, "pause",
                      vertical.title, issueGuid);
                }
              }
            }
          }
        }
        Logger.debug(TAG, "onVerticalUnselected " + position);
        // Pauses the current slide's media, letting pauseSlideMedia record which videos were
        // playing so the next entry can resume them.
        if (deckPager != null) {
          Slide currentSlide = deckPager.getCurrentSlide();
          if (currentSlide != null) {
            pauseSlideMedia(currentSlide);
          }
        }
        if (towerView != null) {
          towerView.refreshBlockVisibility();
        }
        playback.pause();
        // Extra players are released rather than paused and dropped from the list.
        for (BasicMediaPlayer player : playbacks) {
          player.release();
        }
        playbacks.clear();

        // Report usage
        AnalyticsEvent usage = new AnalyticsEvent();
        usage.mEventDescription = "Article Viewed";
        if (vertical != null) {
          usage.mParameters.put("article", vertical.title);
        }
        usage.mParameters.put("issue", issueGuid);
        // The duration, in seconds, is reported only if enterVertical recorded a start time.
        if (startTime != null) {
          Time stopTime = new Time();
          stopTime.setToNow();
          // Whole seconds by integer division, e.g. 125,400 ms gives "125".
          long diff = (stopTime.toMillis(false) - startTime.toMillis(false)) / 1000;
          usage.mParameters.put("duration", String.valueOf(diff));
        }
        EventBus.getDefault().post(usage);
      }
    }
  }

  /**
   * Called on selection and from onResume. It needs the deck pager from onCreateView: it starts
   * the current slide's media unless the pager still awaits layout, updates the tower, records the
   * start time and posts "Article Entered".
   */
  private void enterVertical() {
    Logger.debug(TAG, "onVerticalSelected " + position);
    Slide currentSlide = deckPager.getCurrentSlide();
    if (currentSlide != null && !deckPager.layoutPending) {
      playSlideMedia(currentSlide);
    }
    if (towerView != null) {
      // The tower returns the new value of the flag after updating which of its blocks are
      // visible.
      returnedFromExternalMedia =
          towerView.updateBlockVisibility(returnedFromExternalMedia);
    }
    startTime = new Time();
    startTime.setToNow();

    // Report usage
    AnalyticsEvent usage = new AnalyticsEvent();
    usage.mEventDescription = "Article Entered";
    usage.mParameters.put("issue", issueGuid);
    usage.mParameters.put("article", vertical.title);
    EventBus.getDefault().post(usage);

    selectionTriggered = true;
  }

  /**
   * Starts a slide's content, skipping popup blocks unless marked showOnce. Media with positionMs
   * 0 only resumes a video that mediaStates marks as playing; display mode 4 plays on a fresh
   * extra player; the rest pass the once-only checks and play on the main player.
   */
  void playSlideMedia(Slide slide) {
    currentSlideId = slide.id;
    for (Block block : slide.blocks) {
      if (block.popupInfo == null ||
          block.popupInfo.showOnce) {
        for (AbstractBlockItem abstractBlockItem : block.items) {
          if (MediaBlock.class.
              isInstance(abstractBlockItem)) {
            MediaBlock mediaBlock = (MediaBlock) abstractBlockItem;
            // Videos with positionMs 0 resume through their view, found by the positive hash of
            // the view name, only if they were playing when last paused.
            if (mediaBlock.positionMs == 0) {
              AlvaVexVideoView video = (AlvaVexVideoView) getView().
                  findViewById(BlockLayoutUtils.positiveHash(mediaBlock.viewName));
              if (video != null) {
                ReaderState state = mediaStates.get(mediaBlock.viewName);
                if (state != null && state.loaded &&
                    !video.isPlaying()) {
                  video.start();
                }
              }
            } else {
              if (mediaBlock.displayMode == 4) {
                BlockActionHandler.handleAction(getActivity(), getView(), newPlayback(),
                    mediaBlock, "play", vertical.title, issueGuid);
              } else {
                if (mediaBlock.displayMode == 2) {
                  // Display mode 2 media plays only while the flag is clear, then sets it, so it
                  // plays once until onResume clears the flag.
                  if (returnedFromExternalMedia) {
                    continue;
                  }
                  returnedFromExternalMedia = true;
                }
                // Check to see if this mediablock should only be played once per issue
                if (mediaBlock.positionMs == 4) {
                  if (mediaPlayedIssues.contains(mediaBlock.viewName)) {
                    continue;
                  } else {
                    mediaPlayedIssues.add(mediaBlock.viewName);
                  }
                }
                // Check to see if this mediablock should only be played once per vertical
                if (mediaBlock.positionMs == 3) {
                  if (mediaPlayedVerticals.contains(mediaBlock.viewName)) {
                    continue;
                  } else {
                    mediaPlayedVerticals.add(mediaBlock.viewName);
                  }
                }
                BlockActionHandler.handleAction(getActivity(), getView(), playback, mediaBlock, "play",
                    vertical.title, issueGuid);
              }
            }
          } else if (HtmlBlock.class.isInstance(abstractBlockItem)) {
            ((HtmlBlock) abstractBlockItem).setViewEntered(true);
          } else if (ClickableAreaBlock.class.isInstance(abstractBlockItem)) {
            ClickableAreaBlock clickableAreaBlock =
                (ClickableAreaBlock) abstractBlockItem;
            if (clickableAreaBlock.triggerType == TriggerType.Visible) {
              clickableAreaBlock.openLink(getActivity());
            }
          } else if (SlideShowBlock.class.isInstance(abstractBlockItem)) {
            SlideShowBlock slideShowBlock = (SlideShowBlock) abstractBlockItem;
            if (slideShowBlock.autoPlay) {
              slideShowBlock.startAutoPlay();
            }
          }
        }
      }
    }
  }

  /**
   * Undoes playSlideMedia for a slide. Only display mode 0 media is paused, after its video's
   * playing flag is stored in mediaStates; HTML items are marked left and auto-playing slideshows
   * stopped.
   */
  void pauseSlideMedia(Slide slide) {
    for (Block block : slide.blocks) {
      for (AbstractBlockItem abstractBlockItem : block.items) {
        if (MediaBlock.class.
            isInstance(abstractBlockItem)) {
          MediaBlock mediaBlock = (MediaBlock) abstractBlockItem;
          if (mediaBlock.displayMode == 0) {
            AlvaVexVideoView video = (AlvaVexVideoView) getView().
                findViewById(BlockLayoutUtils.positiveHash(mediaBlock.viewName));
            if (video != null) {
              ReaderState state = new ReaderState();
              state.loaded = video.isPlaying();
              mediaStates.put(mediaBlock.viewName, state);
            }
            BlockActionHandler.handleAction(getActivity(), getView(),
                playback, mediaBlock, "pause",
                vertical.title, issueGuid);
          }
        } else if (HtmlBlock.class.isInstance(abstractBlockItem)) {
          ((HtmlBlock) abstractBlockItem).setViewEntered(false);
        } else if (SlideShowBlock.class.isInstance(abstractBlockItem)) {
          SlideShowBlock slideShowBlock =
              (SlideShowBlock) abstractBlockItem;
          if (slideShowBlock.autoPlay) {
            slideShowBlock.stopAutoPlay();
          }
        }
      }
    }
  }


  /**
   * Builds the vertical's views; it returns null without a container or a parsed vertical, and a
   * hidden view when the orientation is wrong and hiding was requested.
   */
  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    if (container == null) {
      Logger.debug(TAG,
          "No container for view, no view created");
      return null;
    }
    VerticalView verticalView;
    Logger.debug("VerticalFragment", "Creating view for " + verticalPath);
    vertical = null;
    // The vertical restored here is replaced whenever a path is set, since the XML is then parsed
    // again for the current orientation and scale.
    if (savedInstanceState != null) {
      vertical = (Vertical) savedInstanceState.getParcelable("vertical");
    }
    if (verticalPath != null) {
      try {
        vertical = VerticalXmlParser.
            parseVertical(verticalPath + "/vertical.xml",
                getResources().getConfiguration().orientation, true, scale,
                mibPath, issueGuid);
      } catch (SAXException e) {
        e.printStackTrace();
      }
      if (vertical == null) {
        Logger.debug(TAG, "No vertical.xml for vertical, no view created");
        return null;
      }
    }
    invalidOrientation = (vertical.paddingLeft != 0) &&
        (vertical.paddingLeft !=
            getResources().getConfiguration().orientation);
    verticalView = (VerticalView) inflater.
        inflate(LayoutResources.vertical, container, false);

    // This early return leaves deckPager and towerView unset, so the deck and tower code below
    // never runs for a hidden vertical.
    if (invalidOrientation && hideIfInvalidOrientation) {
      verticalView.setVisibility(View.GONE);
      return verticalView;
    }

    if (bookmarkEnabled) {

      bookmarkIcon =
          verticalView.findViewById(IdResources.
              bookmarkIcon);

      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
          bookmarkIcon.
              getLayoutParams();
      // The icon moves down by the top border, and left by the side border only when not compact.
      params.topMargin += issueBorder.top;
      if (!compact) {
        params.rightMargin += issueBorder.side;
      }
      bookmarkIcon.setLayoutParams(params);
      bookmarkIcon.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          new BookmarkClickListener(VerticalFragment.this).onClick(v);
        }

      });

      if (issue != null) {
        // The fully qualified name refers to the package-level task built with this fragment, not
        // the inner BookmarkCheckTask below.
        new com.alvavex.svenbenny.mibkit.dialogs.BookmarkCheckTask(this).execute();
      }
    }

    Deck deck = vertical.getDeck();
    deckPager =
        (DeckViewPager) verticalView.
            findViewById(IdResources.deckViewPager);
    // With a deck, the pager gets this vertical's position, margins and a slide adapter, and the
    // indicator follows it; without one, the pager is hidden.
    if (deck != null) {
      deckPager.setVerticalPosition(position);
      deckPager.setHotZoneMargin(hotzoneMargin);
      deckPager.setIssueBorder(issueBorder);
      deckPager.setCompact(compact);
      deckPager.setAdapter(new SlidePagerAdapter(
          deck.slides, getActivity(), issueSize, scale));
      DeckViewSlideIndicator p =
          (DeckViewSlideIndicator) verticalView.
              findViewById(IdResources.deckViewIndicator);
      p.setDeckViewPager(deckPager);
      p.setOnPageChangedListener(pageChangeListener);
      // Only in non-compact portrait is the indicator shifted right by the side border.
      if (getResources().getConfiguration().orientation ==
              Configuration.ORIENTATION_PORTRAIT && !compact){
        FrameLayout.LayoutParams params =
            (FrameLayout.LayoutParams)
                p.getLayoutParams();
        params.leftMargin += issueBorder.side;
        p.setLayoutParams(params);
      }
      // The indicator is hidden for a single slide or none, and an empty deck gets a black
      // background.
      if (deckPager.getCount() <= 1) {
        p.setVisibility(View.GONE);
        if (deckPager.getCount() == 0) {
          deckPager.setBackgroundColor(Color.BLACK);
        }
      }
    } else {
      deckPager.setVisibility(View.GONE);
    }

    Tower tower = vertical.getTower();

    towerView = (TowerScrollView)
        verticalView.
            findViewById(IdResources.TowerView);
    if (tower != null) {
      TowerScrollAdapter towerAdapter =
          new TowerScrollAdapter(getActivity(), scale,
              null, vertical.getTower().blocks, issueBorder, mibVersion);
      towerView.setVerticalPosition(position);
      towerView.configureLayout(issueSize,
          compact,
          issueGuid,
          hotzoneMargin);
      towerView.setParentFragment(this);
      towerView.setCompact(compact);

      DisplayMetrics metrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

      FrameLayout.LayoutParams params =
          (FrameLayout.LayoutParams)
              towerView.getLayoutParams();
      params.topMargin += issueBorder.top;
      // The tower is capped at the screen height, e.g. a 1280 px issue on a 1200 px screen gets
      // height 1200.
      params.height =
          Math.min(metrics.heightPixels, issueSize.height);
      towerView.
          setLayoutParams(params);
      TowerContentView towerContentView = (TowerContentView)
          inflater.inflate(LayoutResources.
              tower,
              towerView, false);

      towerContentView.setTowerModel(tower);
      // The content view's minimum height is the adapter's contentHeight.
      towerContentView.setMinimumHeight(towerAdapter.contentHeight);

      towerView.addView(towerContentView);
      towerView.setAdapter(towerAdapter);
      // Reversed verticals take their background color from vertical.paddingTop and their alpha
      // floor from vertical.scale, and fade the deck through onPositionChanged as the tower
      // scrolls.
      if (vertical.reversed) {
        verticalView.
            findViewById(IdResources.verticalFrame).
            setBackgroundColor(vertical.paddingTop);
        towerAlpha = vertical.scale;
        towerView.setTowerScrollListener(this);
      }
    } else {
      if (towerView != null) {
        towerView.setVisibility(View.GONE);
      }
    }
    // Compact portrait gives deck and tower one shared size: issue width plus the side border,
    // shifted left by it, and height capped at the screen, e.g. width 960 and side 40 give 1000
    // wide at margin -40.
    if (compact && getResources().getConfiguration().orientation ==
        Configuration.ORIENTATION_PORTRAIT) {
      // Adjust the deck and tower layers for the compact portrait layout
      DisplayMetrics metrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
          issueSize.width + issueBorder.side, issueSize.height);
      params.leftMargin = -issueBorder.side;
      params.height = Math.min(metrics.heightPixels, issueSize.height);
      deckPager.setLayoutParams(params);
      towerView.setLayoutParams(params);
    }
    return verticalView;
  }

  @Override
  public void onDestroyView() {

    super.onDestroyView();
    Logger.debug("VerticalFragment", "Destroying view for " + verticalPath);
    // Pairs with the sticky registration in onViewCreated, so a recreated view registers afresh.
    EventBus.getDefault().unregister(this);
  }

  /**
   * Switches media when the deck changes page. shownPage starts at 0 and tracks the last selected
   * page even while not selected, so the next switch pauses the slide that was really shown.
   */
  private ViewPager.OnPageChangeListener
      pageChangeListener = new ViewPager.OnPageChangeListener() {

    private int shownPage;

    @Override
    public void onPageScrolled(int page, float offset, int offsetPixels) {
    }

    @Override
    public void onPageSelected(int page) {
      ArrayList<Slide> slides = vertical.getDeck().slides;
      if (selected) {
        pauseSlideMedia(slides.get(shownPage));
        playSlideMedia(slides.get(page));
      }
      shownPage = page;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
  };


  /**
   * Fades the deck as the reversed tower scrolls: start is height minus width and plc equals the
   * width. With height 1000, width 750 and towerAlpha 0.8, position 100 gives 1, 625 gives 1 -
   * 375/750 = 0.5, and 1000 gives 0, raised to the 0.2 floor.
   */
  @Override
  public void onPositionChanged(int position) {
    if (deckPager != null) {
      int towerHt = issueSize.height;
      int localHt = issueSize.width;
      int start = towerHt - localHt;
      int plc = towerHt - start;
      float maxp = 1 - this.towerAlpha;
      float alpha = maxp;
      if (position < start) {
        alpha = 1;
      } else if (position > start) {
        alpha = 1 - (float) (position - start) / plc;
      }
      deckPager.setAlpha(alpha < maxp ? maxp : alpha);
    }
  }


  /**
   * Returns false from onDown and posts a DoubleTapEvent for this position on double tap in
   * shadowed verticals; double taps count as handled either way.
   */
  private class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
      return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      if (vertical.shadowed) {
        EventBus.getDefault().post(new DoubleTapEvent(position));
      }
      return true;
    }
  }

  /**
   * Its background step yields false, so on completion the bookmark icon is shown as not selected.
   */
  private class BookmarkCheckTask extends
      AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
      return false;
    }

    @Override
    protected void onPostExecute(Boolean isBookmarked) {
      bookmarkIcon.setSelected(isBookmarked);
    }
  }

  /**
   * Scrolls with no action, so a popup block of that name is toggled.
   */
  public void scrollToBlock(String blockID) {
    scrollToBlock(blockID, null);
  }
  /**
   * Scroll to a specified block (in this specific vertical).
   * A block is specified by its name.
   * Scrollto top is done using blockId= $top
   * Scrollto bottom is done using blockId= $bottom
   *
   * @param blockName The block specification
   * @param action    The action passed on when the block is toggled
   */
  public void scrollToBlock(String blockName, String action) {
    View reader = getView();
    // Local lookup that shadows the field, taken from the current view.
    TowerScrollView towerView =
        (TowerScrollView) reader.
            findViewById(IdResources.TowerView);
    if (blockName.equals("$top")) {
      deckPager.setCurrentItem(0);
      if (towerView != null) {
        View child = towerView.getChildAt(0);
        // A child with height 0 has not been laid out yet, so the scroll to the top is also queued
        // as pending.
        if (child != null && child.getHeight() == 0) {
          towerView.setPendingScroll(0);
        }
        towerView.scrollTo(0, 0);
      }
    } else if (blockName.equals("$bottom")) {
      // Jumps to the last slide and scrolls the tower to its end.
      deckPager.setCurrentItem(deckPager.getCount() - 1);
      towerView.fullScroll(ScrollView.FOCUS_DOWN);
    } else {
      // Popup blocks registered by name are toggled first; the search for a deck slide or tower
      // block of that name still follows.
      Block block = vertical.blocks.get(blockName);
      if (block != null) {
        toggleBlock(blockName, action);
      }
      Block block1 = null;
      boolean found = false;
      ArrayList<Slide> slides = vertical.getDeck() != null ? vertical.getDeck().slides : new ArrayList<Slide>();
      // The first slide holding a block with that name becomes current, and the tower is not
      // searched.
      for (int i = 0; i < slides.size(); i++) {
        for (Block b : slides.get(i).blocks) {
          if (b.name != null && b.name.equals(blockName)) {
            deckPager.setCurrentItem(i);
            found = true;
            break;
          }
        }
        if (found) {
          break;
        }
      }
      if (!found && vertical.getTower() != null) {
        List<Block> blocks = vertical.getTower().blocks;
        for (Block b : blocks) {
          if (b.name != null && b.name.equals(blockName)) {
            block1 = b;
            found = true;
            break;
          }
        }
        if (found) {
          // The target is block1.duration less the top border, e.g. 1500 - 60 = 1440; past the
          // content's current height, e.g. 1200, it is stored as a pending scroll instead of
          // applied now.
          int pos = block1.duration - issueBorder.top;

          View towerChild = towerView.getChildAt(0);
          if (towerChild != null && pos > towerChild.getHeight()) {
            towerView.setPendingScroll(pos);
          } else {
            towerView.scrollTo(0, pos);
          }
        }
      }
    }
  }

  /**
   * Plays or controls the media items of an extra block found by name; display mode 4 gets a fresh
   * extra player and the rest use the main player.
   */
  public void handleMediaEvent(String name, String action) {
    Logger.debug("VerticalFragment","handleMediaEvent(" +
        name + ", " + action + ")");
    Block item = vertical.extraBlocks.
        get(name);
    if (item != null) {
      for (AbstractBlockItem abstractBlockItem : item.items) {
        if (MediaBlock.class.
            isInstance(abstractBlockItem)) {
          MediaBlock mediaBlock =
              (MediaBlock) abstractBlockItem;
          if (mediaBlock.displayMode == 4) {
            BlockActionHandler.handleAction(
                getActivity(), getView(),
                VerticalFragment.this.
                    newPlayback(),
                mediaBlock, action,
                vertical.title, issueGuid);
          } else {
            if (mediaBlock.displayMode == 2) {
              if (returnedFromExternalMedia) {
                // Returns rather than continues, so the block's remaining items are skipped too
                // while the flag is set.
                return;
              }
              returnedFromExternalMedia = true;
            }
            BlockActionHandler.handleAction(getActivity(), getView(),
                playback, mediaBlock, action,
                vertical.title, issueGuid);
          }
        }
      }
    }
  }

  /**
   * Shows, hides or toggles a popup block by name. Its popupInfo is dereferenced unchecked, so
   * registered blocks need one; modal popups open as a dialog, others toggle their view and start
   * or stop content.
   */
  public void toggleBlock(String name, String action) {
    AudioPlayerProvider audioProvider =
        new AudioPlayerProvider() {
          @Override
          public BasicMediaPlayer getAudioPlayer() {
            return newPlayback();
          }
        };
    FragmentManager fm = getActivity().getSupportFragmentManager();
    FragmentActivity c = getActivity();
    BasicMediaPlayer player = playback;
    View reader = getView();
    Vertical vertical = this.vertical;
    String issueGuid = this.issueGuid;
    // A name not in vertical.blocks leaves everything unchanged.
    Block popupBlock = vertical.blocks.get(name);

    if (popupBlock != null) {
      // popupInfo.imageUrl names the blocks to hide when this popup opens; the modal branch hides
      // them even on "close".
      String hidden = popupBlock.popupInfo.imageUrl;
      if (popupBlock.popupInfo.type ==
          PresentationMode.MODAL) {
        BlockDialogFragment dlg =
            BlockDialogFragment.newInstance(popupBlock,
                vertical.spread);
        if (hidden != null) {
          BlockActionHandler.hideBlocksByPopup(reader, vertical,
              hidden);
        }
        // Any existing modal popup is removed first, so at most one is shown; a "close" action
        // stops after that removal.
        Fragment prev = fm.findFragmentByTag("modal_popup");
        if (prev != null) {
          fm.beginTransaction().remove(prev).commitAllowingStateLoss();
        }
        if (!"close".equalsIgnoreCase(action)) {
          int theme =
              StyleResources.ModalPopup;
          if (popupBlock.popupInfo.animation != null) {
            // Animation values other than FLIP and ZOOM keep the plain modal theme.
            switch (popupBlock.popupInfo.animation) {
              case FLIP:
                theme = StyleResources.ModalPopup_flip;
                break;
              case ZOOM:
                theme = StyleResources.ModalPopup_zoom;
                break;
            }
          }
          dlg.setStyle(BlockDialogFragment.STYLE_NO_TITLE, theme);
          dlg.show(fm, "modal_popup");
        }
      } else {
        View v = reader.findViewById(BlockLayoutUtils.positiveHash(popupBlock.name));
        if (v != null) {
          boolean isOpened = false;
          // "open" shows the view and "close" hides it; any other action, null included, flips its
          // current visibility.
          if ("open".equalsIgnoreCase(action)) {
            if (hidden != null) {
              BlockActionHandler.hideBlocksByPopup(reader, vertical,
                  hidden);
            }
            v.setVisibility(View.VISIBLE);
            isOpened = true;
          } else if ("close".equalsIgnoreCase(action)) {
            v.setVisibility(View.GONE);
          } else {
            if (v.getVisibility() == View.VISIBLE) {
              v.setVisibility(View.GONE);
            } else {
              if (hidden != null) {
                BlockActionHandler.hideBlocksByPopup(reader, vertical,
                    hidden);
              }
              v.setVisibility(View.VISIBLE);
              isOpened = true;
            }
          }
          if (isOpened) {
            for (AbstractBlockItem abstractBlockItem : popupBlock.items) {
              if (MediaBlock.class.
                  isInstance(abstractBlockItem)) {
                MediaBlock mediaBlock = (MediaBlock) abstractBlockItem;
                // Media with positionMs 0 does not start when the popup opens.
                if (mediaBlock.positionMs == 0) {
                  continue;
                }
                if (mediaBlock.displayMode == 4) {
                  BlockActionHandler.handleAction(c, reader,
                      audioProvider.getAudioPlayer(), mediaBlock, "play",
                      vertical.title, issueGuid);
                } else {
                  BlockActionHandler.handleAction(c, reader, player, mediaBlock, "play",
                      vertical.title, issueGuid);
                }
              } else if (HtmlBlock.class.isInstance(abstractBlockItem)) {
                ((HtmlBlock) abstractBlockItem).setViewEntered(true);
              } else if (ClickableAreaBlock.class.isInstance(abstractBlockItem)) {
                ClickableAreaBlock clickableAreaBlock = ((ClickableAreaBlock) abstractBlockItem);
                if (clickableAreaBlock.triggerType == TriggerType.Visible) {
                  clickableAreaBlock.openLink(c);
                }
              }
            }
          } else {
            // On close only HTML items are touched, being marked left; media is not paused here.
            for (AbstractBlockItem abstractBlockItem : popupBlock.items) {
              if (HtmlBlock.class.
                  isInstance(abstractBlockItem)) {
                ((HtmlBlock) abstractBlockItem).setViewEntered(false);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Opens the link of the first clickable area whose label equals the name, searching deck slides
   * in order and then the tower; with no match nothing happens.
   */
  public void triggerClickableArea(String clickableArea) {
    FragmentActivity c = getActivity();
    Vertical vertical = this.vertical;
    ClickableAreaBlock clickableAreaBlock = null;
    if (vertical.getDeck() != null &&
        vertical.getDeck().slides != null) {
      for (Slide slide : vertical.getDeck().slides) {
        for (Block b : slide.blocks) {
          for (AbstractBlockItem abstractBlockItem : b.items) {
            if (ClickableAreaBlock.class.isInstance(abstractBlockItem)) {
              ClickableAreaBlock ca = (ClickableAreaBlock) abstractBlockItem;
              if (clickableArea.equals(ca.label)) {
                clickableAreaBlock = ca;
                break;
              }
            }
          }
          if (clickableAreaBlock != null) {
            break;
          }
        }
        if (clickableAreaBlock != null) {
          break;
        }
      }
    }
    if (clickableAreaBlock == null) {
      Tower tower = vertical.getTower();
      if (tower != null) {
        for (Block b : tower.blocks) {
          for (AbstractBlockItem abstractBlockItem : b.items) {
            if (ClickableAreaBlock.class.isInstance(abstractBlockItem)) {
              ClickableAreaBlock ca = (ClickableAreaBlock) abstractBlockItem;
              if (clickableArea.equals(ca.label)) {
                clickableAreaBlock = ca;
                break;
              }
            }
          }
          if (clickableAreaBlock != null) {
            break;
          }
        }
      }
    }
    if (clickableAreaBlock != null) {
      clickableAreaBlock.openLink(c);
    }
  }

  public String getArticleId() {
    return vertical.title;
  }

  /**
   * Each call makes a new extra player with NO_ID and a completion listener bound to this
   * fragment, and tracks it in playbacks so onPause and leaving the vertical release it.
   */
  public BasicMediaPlayer newPlayback() {
    final BasicMediaPlayer player = new BasicMediaPlayer(getActivity(),
        BasicMediaPlayer.NO_ID);
    player.completionListener = new PlaybackCompletionListener(this, player);
    playbacks.add(player);
    return player;
  }

  /**
   * Holds one flag, whether the media view was playing when its state was last recorded.
   */
  private class ReaderState {

    boolean loaded;
  }


}
