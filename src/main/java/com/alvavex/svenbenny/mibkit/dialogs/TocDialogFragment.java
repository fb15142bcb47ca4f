/*
 * Shows an issue's table-of-contents vertical in a dialog with no title and a transparent window.
 * newInstance packs the TOC element, the issue and TOC sizes, guid, path, version and compact flag
 * into the arguments. onCreateView parses the vertical's XML and works out the TOC size from its
 * contents when none was given. It then scales that size and fills the deck pager and tower scroll
 * view. The dialog listens on the EventBus between onStart and onStop and closes on any JumpEvent.
 */
package com.alvavex.svenbenny.mibkit.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alvavex.svenbenny.mibkit.IdResources;
import com.alvavex.svenbenny.mibkit.LayoutResources;
import com.alvavex.svenbenny.mibkit.StyleResources;
import com.alvavex.svenbenny.mibkit.adapters.SlidePagerAdapter;
import com.alvavex.svenbenny.mibkit.adapters.TowerScrollAdapter;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.Tower;
import com.alvavex.svenbenny.mibkit.model.Vertical;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;
import com.alvavex.svenbenny.mibkit.parser.VerticalXmlParser;
import com.alvavex.svenbenny.mibkit.utils.BlockLayoutUtils;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;
import com.alvavex.svenbenny.mibkit.views.TowerContentView;
import com.alvavex.svenbenny.mibkit.views.TowerScrollView;
import com.alvavex.svenbenny.mibkit.views.VerticalView;

import org.xml.sax.SAXException;

import de.greenrobot.event.EventBus;

public class TocDialogFragment extends DialogFragment {

    private static final String TAG = TocDialogFragment.class.getSimpleName();

    /**
     * Creates a new instance of a TocDialogFragment.
     *
     * @param issue the {@link MIBIssue} to show toc for.
     * @return the created TocDialogFragment.
     */
    public static TocDialogFragment newInstance(final MIBIssue issue) {
        TocDialogFragment fragment = new TocDialogFragment();
        // Style 1 is DialogFragment.STYLE_NO_TITLE; theme 0 lets the style pick the theme.
        int style = 1;
        fragment.setStyle(style, 0);
        Bundle args = new Bundle();
        args.putParcelable("toc", issue.lastVertical);
        // IssueSize takes the height first, then the width.
        args.putParcelable("issue_size", new IssueSize(issue.issueHeight, issue.issueWidth));
        args.putParcelable("toc_size", new IssueSize(issue.tocHeight, issue.tocWidth));
        args.putString("guid", issue.issueGuid);
        args.putString("path", issue.path);
        args.putString("version", issue.version);
        args.putBoolean("compact", issue.landscapeOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // windowAnimations sets the enter and exit animations of this dialog's window only.
        lp.windowAnimations = StyleResources.TOCAnimationStyle;
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        Bundle args = getArguments();
        int orientation = getResources().getConfiguration().orientation;

        DisplayMetrics size = getResources().getDisplayMetrics();

        String mibPath = args.getString("path");
        // Example: path /sd/issue and TOC title toc give /sd/issue/verticals/toc/vertical.xml.
        String verticalPath = mibPath + "/verticals/"
                + ((VerticalListElement) args.getParcelable("toc")).title + "/vertical.xml";

        // Compute a scale factor for the issue.
        float scaleFactor = BlockLayoutUtils.computeScale(size,
                (IssueSize) args.getParcelable("issue_size"));
        // If no TOC Size is passed into the dialog we assume we need to compute it from its
        // contents. We do so by parsing the toc-vertical and determine the maximum height/width.
        IssueSize tocSize = (IssueSize) args.getParcelable("toc_size");
        // A negative height or width marks the TOC size as unknown, and both are then recomputed
        // from the parsed vertical.
        if (tocSize.height < 0
                || tocSize.width < 0) {
            Vertical vertical = null;
            try {
                vertical = VerticalXmlParser.parseVertical(verticalPath,
                        orientation,
                        false,
                        scaleFactor,
                        mibPath,
                        args.getString("guid"));
            } catch (SAXException e) {
                // A parse failure leaves vertical null, and the check below then returns null, so
                // the dialog has no content view.
                e.printStackTrace();
            }
            if (vertical == null) {
                return null;
            }
            int maxWidth = 0;
            int scrollHeightTower = 0;
            int slideHeight = 0;
            if (vertical.getTower() != null) {
                for (Block block : vertical.getTower().blocks) {
                    // Only blocks with startOffset -1 add their height (block.left) to the tower's
                    // scroll height. Width is taken as the maximum block.top across all blocks.
                    if (block.startOffset == -1) {
                        scrollHeightTower += block.left;
                    }
                    maxWidth = maxWidth >= block.top ? maxWidth : block.top;
                }
            }
            if (vertical.getDeck() != null) {
                for (Slide slide : vertical.getDeck().slides) {
                    slideHeight += slide.height;
                    for (Block block : slide.blocks) {
                        maxWidth = maxWidth >= block.top ? maxWidth : block.top;
                    }
                }
            }
            // When the deck adds no height, the tower's scroll height stands in for it.
            if (slideHeight <= 0) {
                slideHeight = scrollHeightTower;
            }
            // The TOC may use at most 90% of the screen in each direction, and the cast truncates.
            int availableWidth = (int) (size.widthPixels * 0.90F);
            int availableHeight = (int) (size.heightPixels * 0.9F);
            int maxHeight = scrollHeightTower > 0 ? scrollHeightTower : slideHeight;
            // Example: tower 1200, slides 800 and screen height 1920 give min(1728, min(1200,
            // 800)) = 800. With no slides, slideHeight becomes 1200 and the result is 1200.
            tocSize.height = Math.min(availableHeight, Math.min(maxHeight, slideHeight));
            tocSize.width = Math.min(availableWidth, maxWidth);
        }
        // Both sides are multiplied by the issue scale and truncated; for example, 800 × 1.5 =
        // 1200.
        IssueSize scaledSize =
                new IssueSize((int) (tocSize.height * scaleFactor),
                        (int) (tocSize.width * scaleFactor));
        Logger.log(TAG, "tocSize[" + scaledSize.width + "," + scaledSize.height + "] scaled from [" + tocSize.width + "," + tocSize.height + "]" +
                " using scaleFactor: " + scaleFactor);

        Vertical vertical = null;
        try {
            // The vertical is parsed again, this time with the third argument true, and this
            // result feeds the views below.
            vertical = VerticalXmlParser.parseVertical(
                    verticalPath,
                    orientation,
                    true,
                    scaleFactor,
                    mibPath,
                    args.getString("guid")
            );
        } catch (SAXException e) {
            e.printStackTrace();
            // Unlike the first parse, a failure here returns null straight away.
            return null;
        }
        FrameLayout view = (FrameLayout) inflater.inflate(LayoutResources.toc_dialog, container, false);
        VerticalView verticalFrame = (VerticalView) view.findViewById(IdResources.verticalFrame);
        IssueBorder border = new IssueBorder(size, orientation, scaledSize.height, scaledSize.width);
        int shift = 0;
        // The TOC is laid out without border offsets.
        border.top = shift;
        border.side = shift;
        // Config the slide view within the vertical frame.
        DeckViewPager slideView = (DeckViewPager) verticalFrame.findViewById(IdResources.deckViewPager);
        // The TOC flag is set before any adapter is attached.
        slideView.setTOC(true);
        // The pager gets an adapter only when the vertical has a deck.
        if (vertical.getDeck() != null) {
            SlidePagerAdapter adapter = new SlidePagerAdapter(
                    vertical.getDeck().slides,
                    getActivity(),
                    scaledSize,
                    scaleFactor
            );
            slideView.setAdapter(adapter);
        }
        // Config the tower view within the vertical frame.
        Tower tower = vertical.getTower();
        TowerScrollView towerView = (TowerScrollView) verticalFrame.findViewById(IdResources.TowerView);
        towerView.setTOC(true);
        // configureLayout runs whether or not a tower exists; the view is hidden below when there
        // is none.
        towerView.configureLayout(scaledSize, args.getBoolean("compact"), args.getString("guid"), 0F);
        if (tower != null) {
            FrameLayout.LayoutParams towerParams = (FrameLayout.LayoutParams) towerView.getLayoutParams();
            // border.top is 0 here, so the margin stays as laid out.
            towerParams.topMargin += border.top;
            // The tower height is the scaled TOC height, capped at the screen height.
            towerParams.height = Math.min(size.heightPixels, scaledSize.height);
            towerView.setLayoutParams(towerParams);
            TowerScrollAdapter adapter = new TowerScrollAdapter(
                    getActivity(),
                    scaleFactor,
                    null,
                    tower.blocks,
                    border,
                    args.getString("version", "")
            );
            TowerContentView content = (TowerContentView) inflater.inflate(LayoutResources.tower, towerView, false);
            content.setTowerModel(tower);
            // The content view is made at least as tall as the maximum bottom the adapter reports.
            content.setMinimumHeight(adapter.getMaxBottom());
            towerView.addView(content);
            towerView.setAdapter(adapter);
        } else {
            // GONE also takes the tower out of the layout, so the deck is left alone in the frame.
            towerView.setVisibility(View.GONE);
        }
        // Everything set up, let's show the view.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) verticalFrame.getLayoutParams();
        // The frame takes the scaled TOC size computed above.
        layoutParams.height = scaledSize.height;
        layoutParams.width = scaledSize.width;
        verticalFrame.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The dialog is registered only while started, and onStop unregisters it, so jump events
        // posted while it is stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Handles posted {@link JumpEvent}s.
     * @param event the posted jump event.
     */
    public void onEventMainThread(JumpEvent event) {
        // EventBus calls onEventMainThread handlers on the main thread, so dismiss runs there; any
        // JumpEvent closes the TOC.
        dismiss();
    }

}
