/*
 * Extends the issue list with a header holding a rotating banner pager, a featured-content element
 * and an archive button, all driven by ServicePlusManager's library and IssueManager. Auto-scroll
 * is a self-reposting Runnable on handler2: onResume, refreshBanners and addCallback restart it,
 * and onPause, removeCallback and onDestroy stop it. Banners are built when the view is created
 * and again on each adapter change until a library has been seen. The archive button appears when
 * the issues directory holds non-.mib entries or a decompress succeeds, and a FileObserver hides
 * it when the directory empties. Search events hide or show the header parts.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.mibkit.events.DecompressEvent;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.Banner;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;
import com.alvavex.svenbenny.whitelabelapplication.adapters.BannerPagerAdapter;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesHostFragment;
import com.alvavex.svenbenny.whitelabelapplication.views.BannerListener;
import com.alvavex.svenbenny.whitelabelapplication.views.BannerViewPager;
import com.alvavex.svenbenny.whitelabelapplication.views.FeaturedContentView;
import com.alvavex.svenbenny.whitelabelapplication.views.IssuePreviewPageIndicator;
import com.serendipity.voguethailand.R;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Issue list fragment with a banner header, featured content and an archive button.
 *
 */

@SuppressLint("ValidFragment")
public class IssuesFragment extends IssueListFragment implements BannerListener {

    private static final String TAG = IssuesFragment.class.getSimpleName();

    /**
     * Connection-pending placeholder in the header; it is hidden once the library is known or the
     * adapter reports a change.
     */
    View pendingFrame;
    /**
     * Set once refreshBanners finds a non-null library, even when that library has no banners.
     * After that, dataSetObserver stops calling refreshBanners.
     */
    boolean hasBanners;

    private IssuePreviewPageIndicator pageIndicator;
    private FileObserver fileObserver;

    BannerViewPager bannerPager;
    /**
     * Delay between auto-scroll steps in milliseconds. It starts from a resource with a floor of
     * 500 and is replaced by the library's banner display time when that is positive.
     */
    int bannerIntervalMs;
    ProductInfo featuredProduct;
    private FeaturedContentView featuredContentView;
    private View archiveButtonsLayout;
    View archiveButton;
    private View headerView;
    private Library library;
    private View bannerFrame;
    private TextView featuredExpireDate;

    public IssuesFragment(String title) {
        this();
        this.title = title;
    }
    public IssuesFragment()
    {
    }
    @Override
    public void onPause() {
        super.onPause();
        // The observer built in onCreate stops here, paired with startWatching in onResume.
        fileObserver.stopWatching();
        handler2.removeCallbacks(autoScrollTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watching is limited to onResume/onPause so deletions are not reported while the
        // fragment is stopped.
        fileObserver.startWatching();
        // The first scroll after resuming waits five intervals, e.g. 5 × 500 ms = 2.5 s at the
        // minimum interval.
        // A scroll still pending is dropped first, so only one chain runs.
        handler2.removeCallbacks(autoScrollTask);
        handler2.postDelayed(autoScrollTask, 5 * bannerIntervalMs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        bannerIntervalMs = getResources().getInteger(R.integer.banner_change_interval);
        // Sanity check:
        if (bannerIntervalMs < 500) {
            bannerIntervalMs = 500;
        }

        adapter.registerDataSetObserver(dataSetObserver);

        // The observer is registered only for DELETE events inside the issues directory.
        fileObserver = new FileObserver(ServicePlusManager.INSTANCE.issuesDir, FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String file) {
                // Masking with DELETE leaves either DELETE or 0, so any other event bits fall
                // through to default.
                switch (event & FileObserver.DELETE) {
                    case FileObserver.DELETE:
                        String issuesDirectory = ServicePlusManager.INSTANCE.issuesDir;
                        if (issuesDirectory != null) {
                            File dir = new File(issuesDirectory);
                            File[] files = dir.listFiles();

                            // Only an existing, empty directory hides the button; a null from
                            // listFiles leaves the button as it is.
                            if (files != null && files.length == 0) {
                                // onEvent runs on the observer's own thread, so the view change is
                                // posted to handler2, which is bound to the thread that built the
                                // fragment.
                                handler2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        archiveButton.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    default:
                }
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass creates listView and adapter, which the following lines use.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        headerView = inflater.inflate(R.layout.issues_list_header, null);

        // The header is added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(headerView);

        listView.setAdapter(adapter);

        pendingFrame = headerView.findViewById(R.id.issue_connection_pending_frame);
        bannerFrame = headerView.findViewById(R.id.bannerFrame);

        library = ServicePlusManager.INSTANCE.library;
        if (library != null) {
            if (pendingFrame != null) {
                pendingFrame.setVisibility(View.GONE);
            }
        }
        featuredProduct = IssueManager.getInstance().getFeaturedProduct();
        featuredContentView = (FeaturedContentView) view.findViewById(R.id.featured_content_view);

        if (featuredContentView != null && featuredProduct != null) {

            // Featured content shows when the library has it and either its type is not
            // "subscription" or no subscription products are active. For example, a "subscription"
            // type with one active subscription is hidden, and the same type with none is shown.
            // If the view or the featured product is null, the layout's visibility stands.
            boolean showFeaturedElement = library != null &&
                    library.hasFeaturedContent() &&
                    (!library.getFeaturedContentType().equals("subscription") ||
                            library.getActiveSubscriptionProducts().isEmpty());

            featuredContentView.setVisibility(showFeaturedElement ? View.VISIBLE : View.GONE);
        }

        archiveButtonsLayout = headerView.findViewById(R.id.archiveButtonsLayout);
        archiveButton = headerView.findViewById(R.id.featured_content_archive_button);
        archiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new SwitchFragmentEvent(WhiteLabelActivity.archiveTitle));
            }
        });

        File dir = new File(ServicePlusManager.INSTANCE.issuesDir);
        // The button shows when any directory entry does not end in ".mib"; a directory holding
        // only .mib files leaves it in its layout state.
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.getAbsolutePath().endsWith(".mib");
            }
        });
        if (files != null && files.length > 0) {
            archiveButton.setVisibility(View.VISIBLE);
        }

        refreshBanners();
        IssuesHostFragment parent = (IssuesHostFragment) getParentFragment();
        // A view recreated while the parent's search is expanded starts with the header parts
        // hidden, matching the open search.
        if (parent != null && parent.isSearchExpanded()) {
            setFeaturedVisibility(View.GONE);
        }

        featuredExpireDate = (TextView) headerView.findViewById(R.id.featured_content_expire_date);

        return view;
    }

    @Override
    public int getViewMode() {
        return 4;
    }

    final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // Without banners there is no pager adapter, and nothing to scroll.
            if (bannerPager == null || bannerPager.getAdapter() == null) return;
            // Advances one page and wraps from the last page to 0. With three banners the order is
            // 0, 1, 2, 0, each step bannerIntervalMs apart.
            int newPosition = bannerPager.getCurrentItem();
            if (newPosition >= (bannerPager.getAdapter().getCount() - 1)) {
                newPosition = 0;
            } else {
                newPosition++;
            }

            bannerPager.setCurrentItem(newPosition);
            // The task reposts itself, so one post keeps the rotation going until removeCallbacks
            // stops it.
            handler2.postDelayed(autoScrollTask, bannerIntervalMs);
        }
    };

    @Override
    public void onDestroy() {
        adapter.unregisterDataSetObserver(dataSetObserver);
        handler2.removeCallbacks(autoScrollTask);

        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Created with the fragment, so every posted task runs on the looper of the thread that
     * constructed it.
     */
    final Handler handler2 = new Handler();

    void refreshBanners() {
        // Each missing piece (header, pager, library) ends the refresh early; the next adapter
        // change retries while hasBanners is false.
        if (headerView == null) {
            return;
        }

        bannerPager = (BannerViewPager) headerView.findViewById(R.id.bannerView);

        pageIndicator = (IssuePreviewPageIndicator) headerView.findViewById(R.id.bannerPagerIndicator);

        if (bannerPager == null) {
            return;
        }
        bannerPager.setListener(this);

        library = ServicePlusManager.INSTANCE.library;
        if (library == null) {
            return;
        }

        hasBanners = true;

        int bannerDisplayTime = library.getBannerDisplayTime();

        // A zero or negative display time keeps the resource-based interval.
        if (bannerDisplayTime > 0) {
            bannerIntervalMs = bannerDisplayTime;
        }

        List<Banner> banners = library.getBanners();

        // The header is shown when there are banners or featured content, and is otherwise left in
        // its current state.
        if ((banners != null && !banners.isEmpty()) || library.hasFeaturedContent()) {
            headerView.setVisibility(View.VISIBLE);
        }

        if (banners != null && !banners.isEmpty()) {

            BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(banners);
            bannerPager.setAdapter(bannerPagerAdapter);

            // Pending scrolls are removed before posting, so repeated refreshes never stack
            // parallel chains.
            handler2.removeCallbacks(autoScrollTask);
            handler2.postDelayed(autoScrollTask, bannerIntervalMs);

            bannerPager.setVisibility(View.VISIBLE);

            // The indicator becomes visible only for more than one banner, and it is tied to the
            // pager only while visible.
            if (banners.size() > 1) {
                pageIndicator.setVisibility(View.VISIBLE);
            }
            if (pageIndicator != null && pageIndicator.getVisibility() == View.VISIBLE) {
                pageIndicator.setViewPager(bannerPager);
            }
        } else {
            bannerPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
        }


    }

    private final View.OnClickListener featuredClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (featuredProduct != null) {
                EventBus.getDefault().post(new PurchaseProductEvent(featuredProduct));
            }
        }
    };
    /**
     * Stops the auto-scroll while the banner pager is touched.
     */
    @Override
    public void removeCallback() {
        handler2.removeCallbacks(autoScrollTask);
    }

    /**
     * Restarts the auto-scroll when the touch on the banner pager ends.
     */
    @Override
    public void addCallback() {
        // Removing first keeps at most one pending scroll, even if the touch-end callback fires
        // twice.
        handler2.removeCallbacks(autoScrollTask);
        handler2.postDelayed(autoScrollTask, bannerIntervalMs);
    }

    /**
     * Hiding always applies to all three parts. Showing the featured view happens only when
     * featuredProduct exists and its issueId is not -1. For example, closing search with issueId
     * -1 shows the banner frame and archive layout but leaves the featured view unchanged.
     */
    private void setFeaturedVisibility(int visibility) {
        if (bannerFrame != null) {
            bannerFrame.setVisibility(visibility);
        }
        if (featuredContentView != null) {
            if (visibility != View.VISIBLE || (featuredProduct != null && featuredProduct.issueId != -1)) {
                featuredContentView.setVisibility(visibility);
            }
        }
        if(archiveButtonsLayout != null) {
            archiveButtonsLayout.setVisibility(visibility);
        }
    }

    private final DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            // Any adapter change means data arrived, so the pending placeholder goes and banners
            // get another try if none were built.
            super.onChanged();

            if (pendingFrame != null) {
                pendingFrame.setVisibility(View.GONE);
            }
            if (!hasBanners) {
                refreshBanners();
            }
        }
    };

    /**
     * EventBus delivers onEventMainThread handlers on the main thread, so the button can be
     * changed directly after a decompress finishes successfully.
     */
    public void onEventMainThread(DecompressEvent event) {
        if (event.isDone && event.result && archiveButton != null &&
                archiveButton.getVisibility() != View.VISIBLE) {
            archiveButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEventMainThread(SearchEvent event) {
        super.onEventMainThread(event);
        // An open search hides the header parts; closing it shows them again under
        // setFeaturedVisibility's rules.
        if (event.searchIsOpen) {
            setFeaturedVisibility(View.GONE);
        } else {
            setFeaturedVisibility(View.VISIBLE);
        }
    }
}
