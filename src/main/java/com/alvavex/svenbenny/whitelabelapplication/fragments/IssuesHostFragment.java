/*
 * Hosts a tab pager of issue lists, feeds the action-bar search box into IssueManager's product
 * filter, and opens preview dialogs for IssuePreviewEvent posts on the EventBus. Typed text goes
 * straight to IssueManager.filterProducts, while expanding or collapsing the search item posts a
 * SearchEvent for other subscribers. A single-product preview can arrive before that product is in
 * IssueManager's product set; the event then stays sticky, and a DataSetObserver on that set
 * retries it on each change. When attached, the fragment also looks for a legacy database and,
 * once app config has arrived, locks the screen orientation and asks whether to migrate its
 * issues.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SearchView;

import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;
import com.alvavex.svenbenny.applib.fragments.BaseFragment;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.adapters.IssuesPagerAdapter;
import com.alvavex.svenbenny.whitelabelapplication.adapters.TabTitleProvider;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent;
import com.alvavex.svenbenny.whitelabelapplication.issues.IssuesFragment;
import com.alvavex.svenbenny.whitelabelapplication.issues.IssueListFragment;
import com.alvavex.svenbenny.whitelabelapplication.issues.LibraryFragment;
import com.alvavex.svenbenny.whitelabelapplication.issues.UnreadIssuesFragment;
import com.alvavex.svenbenny.whitelabelapplication.migration.DatabaseMigrator;
import com.alvavex.svenbenny.whitelabelapplication.migration.ClearDatabaseListener;
import com.alvavex.svenbenny.whitelabelapplication.migration.MigrateClickListener;
import com.alvavex.svenbenny.whitelabelapplication.migration.MyAccountClickListener;
import com.serendipity.voguethailand.R;

import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IssuesHostFragment extends BaseFragment {
    private static final String TAG = IssuesHostFragment.class.getSimpleName();

    /**
     * Package-visible; the page-change listener and the preview handler use it to look up the
     * fragment shown at the pager's current index.
     */
    IssuesPagerAdapter adapter;
    private ViewPager viewPager;

    /**
     * Set only when brand search is enabled and the menu item has an action view, so the listeners
     * null-check it before use.
     */
    SearchView searchView;
    private MenuItem searchMenuItem;

    /**
     * Both callbacks return true, so SearchView treats the query as handled and takes no default
     * action of its own.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            IssueManager.getInstance().filterProducts(s);
            // remove focus so the keyboard is hidden
            if (searchView != null) {
                searchView.clearFocus();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Filtering on every change updates the lists as the user types, not only on submit.
            IssueManager.getInstance().filterProducts(s);
            return true;
        }
    };

    private MenuItem.OnActionExpandListener expandListener = new MenuItem.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem menuItem) {
            EventBus.getDefault().post(new SearchEvent(true));

            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem menuItem) {
            // Collapse posts SearchEvent(false) first and then hands filterProducts a null query,
            // whereas the query listener always passes the typed text.
            EventBus.getDefault().post(new SearchEvent(false));
            IssueManager.getInstance().filterProducts((CharSequence)null);

            return true;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // searchMenuItem stays null if issues_menu has no R.id.search item; isSearchExpanded and
        // the block below both allow for that.
        menuInflater.inflate(R.menu.issues_menu, menu);
        searchMenuItem = menu.findItem(R.id.search);

        if (searchMenuItem != null) {

            // Decides on whether or not to enable searching based on brand resource value.
            if (getResources().getBoolean(R.bool.brand_search_enabled)) {
                searchView = (SearchView) searchMenuItem.getActionView();

                // Listeners and the hint are attached only when the action view exists, so a
                // missing view leaves search visible but inert.
                if (searchView != null) {
                    searchMenuItem.setOnActionExpandListener(expandListener);
                    searchView.setOnQueryTextListener(queryListener);
                    searchView.setQueryHint(getResources().getText(R.string.issues_search_hint));
                }
            } else {
                // Remove searching capability.
                searchMenuItem.setVisible(false);
                searchMenuItem.setEnabled(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call Android never invokes onCreateOptionsMenu for this fragment, so the
        // search item would never be set up.
        setHasOptionsMenu(true);
    }

    /**
     * Returns false before the menu has been created, or when the menu has no search item.
     */
    public boolean isSearchExpanded() {
        return searchMenuItem != null && searchMenuItem.isActionViewExpanded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setActionBarTitle(R.string.issues_title);
        // Inflating with a null parent means the layout root's layout attributes are not resolved
        // against the container.
        View v = inflater.inflate(R.layout.issues_view, null);

        viewPager = (ViewPager) v.findViewById(R.id.viewPager);

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // The child fragment manager nests the page fragments inside this fragment, so they follow
        // its lifecycle.
        adapter = new IssuesPagerAdapter(getActivity(), getChildFragmentManager());
        viewPager.setAdapter(adapter);
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) v.findViewById(R.id.pagerStrip);

        tabs.setViewPager(viewPager);
        // The adapter item is cast to TabTitleProvider, so every page must implement it; only the
        // unread tab is refreshed on selection.
        tabs.setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int selectedIndex) {
                TabTitleProvider t = (TabTitleProvider)adapter.getItem(selectedIndex);
                if (UnreadIssuesFragment.class.isInstance(t)) {
                    UnreadIssuesFragment uf = (UnreadIssuesFragment)t;
                    uf.refreshUnreadState();
                }
            }
        });


        tabs.setAllCaps(true);
        tabs.setUnderlineHeight(0);


        // The dp value is scaled by screen density and truncated by the int cast, e.g. 4 dp at
        // density 2.0 gives 8 px.
        int scaled = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
        tabs.setIndicatorHeight(scaled);

        // 16 sp uses the font scale as well as density; at a combined factor of 2.0 this passes 32
        // as the text size.
        scaled = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics);
        tabs.setTextSize(scaled);
        tabs.setTextColorResource(R.color.solid_grey_180);
        tabs.setSelectedTextColor(Color.WHITE);
        // The typeface is applied twice, once for normal and once for selected tabs, and each
        // setting needs its own call (setTypeface, setSelectedTypeface) to take effect.
        tabs.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        tabs.setSelectedTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

        tabs.setIndicatorColorResource(R.color.brand_color);
        tabs.setDividerColorResource(R.color.solid_grey_160);

        tabs.setShouldExpand(false);
        tabs.setTabBackground(R.color.solid_grey_130);

        // Registered here and unregistered in onDestroy(), so events only reach this fragment
        // while its view exists.
        EventBus.getDefault().register(this);
        // IssueManager is a singleton that outlives this fragment, so this observer has to be
        // unregistered in onDestroy along with the bus registration.
        IssueManager.getInstance().products.observable.registerObserver(pendingPreview);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A preview posted before this fragment registered is still sticky on the bus; it is
        // handled here, once the pager and adapter exist.
        IssuePreviewEvent mIssuePreviewEvent = EventBus.getDefault().getStickyEvent(IssuePreviewEvent.class);

        if (mIssuePreviewEvent != null) {
            onEventMainThread(mIssuePreviewEvent);
        }
    }

    /**
     * A preview whose issue the app does not hold yet (an issue link that started it) opens once
     * it does.
     */
    private final DataSetObserver pendingPreview = new DataSetObserver() {
        @Override
        public void onChanged() {
            IssuePreviewEvent event = EventBus.getDefault().getStickyEvent(IssuePreviewEvent.class);
            if (event != null) {
                onEventMainThread(event);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Mirrors both registrations made in onCreateView.
        EventBus.getDefault().unregister(this);
        IssueManager.getInstance().products.observable.unregisterObserver(pendingPreview);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        DatabaseMigrator migrator = new DatabaseMigrator(activity);
        // Migration needs both the legacy file elMorro.sqlite and a received app config; if either
        // is missing nothing is deleted, so the check runs again on the next attach.
        if (!migrator.context.getDatabasePath("elMorro.sqlite").exists()) {
            Log.i(DatabaseMigrator.TAG, "No conversion necessary");
        } else if (!ServicePlusManager.INSTANCE.appConfigReceived) {
            Log.i(DatabaseMigrator.TAG, "Do not migrate before getting appconfig.");
        } else {
            migrator.issues = migrator.readLegacyIssues();
            // A null or empty result from readLegacyIssues means there is nothing to offer, so the
            // old database is removed without asking the user.
            if (migrator.issues == null || migrator.issues.size() == 0) {
                // Nothing to migrate, simply erase this database.
                migrator.deleteDatabase();
            } else {
                Activity a = (Activity)migrator.context;
                WindowManager wm = (WindowManager)a.getSystemService(Context.WINDOW_SERVICE);
                Configuration config = a.getResources().getConfiguration();
                // Current orientation and rotation together show the natural orientation: a
                // landscape configuration at ROTATION_0 or ROTATION_180, or a portrait one at
                // ROTATION_90 or ROTATION_270, means the device's natural position is landscape.
                int rotation = wm.getDefaultDisplay().getRotation();
                // Search for the natural position of the device
                if ((config.orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)) ||
                        (config.orientation == Configuration.ORIENTATION_PORTRAIT && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270))) {
                    // Natural position is Landscape
                    switch (rotation) {
                        // Each case requests the fixed orientation that matches the current
                        // rotation, e.g. natural landscape at ROTATION_90 maps to
                        // REVERSE_PORTRAIT, so the screen stays as it is while the dialog is up.
                        case Surface.ROTATION_0:
                            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                        case Surface.ROTATION_90:
                            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            break;
                        case Surface.ROTATION_180:
                            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            break;
                        case Surface.ROTATION_270:
                            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                    }
                } else {
                    // Natural position is Portrait
                    switch (rotation) {
                        // For natural portrait devices, ROTATION_90 maps to LANDSCAPE and
                        // ROTATION_270 to REVERSE_LANDSCAPE.
                        case Surface.ROTATION_0:
                            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            break;
                        case Surface.ROTATION_90:
                            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            break;
                        case Surface.ROTATION_180:
                            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                            break;
                        case Surface.ROTATION_270:
                            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            break;
                    }
                }


                // This builder is not shown here; it is handed to MigrateClickListener together
                // with the migrator.
                AlertDialog.Builder notLoggedInBuilder = new AlertDialog.Builder(migrator.context);
                notLoggedInBuilder.setMessage("You need to log in before attempting to migrate issues.");
                notLoggedInBuilder.setTitle("Error, login required.");
                notLoggedInBuilder.setNeutralButton(android.R.string.ok, new MyAccountClickListener(migrator));

                AlertDialog.Builder builder = new AlertDialog.Builder(migrator.context);
                // The migrate_msg format receives the legacy issue count, e.g. 3 for three legacy
                // issues.
                String msg = String.format(migrator.context.getResources().getString(R.string.migrate_msg), migrator.issues.size());
                builder.setMessage(msg);
                builder.setTitle(R.string.migrate_title);
                builder.setPositiveButton(android.R.string.ok, new MigrateClickListener(migrator, notLoggedInBuilder));
                builder.setNegativeButton(android.R.string.cancel, new ClearDatabaseListener(migrator));

                // Not cancelable, so the user has to choose OK (MigrateClickListener) or Cancel
                // (ClearDatabaseListener).
                builder.setCancelable(false).create().show();
            }
        }
    }

    /**
     * EventBus calls this on the main thread, and onViewCreated and pendingPreview call it
     * directly with the sticky event.
     */
    public void onEventMainThread(IssuePreviewEvent event) {
        // A single-product preview whose product is not yet in the product set returns early
        // without removing the sticky event, so pendingPreview can retry it later.
        if (event.mOnlyThisProduct && event.mProduct != null && IssueManager.getInstance().products
                .findByIdAndType(event.mProduct.issueId, event.mProduct.productType) == null) {
            // The sticky copy stays until the products hold this one (pendingPreview).
            return;
        }
        // Removing the sticky copy before showing anything means each event opens at most one
        // dialog.
        EventBus.getDefault().removeStickyEvent(event);

        if (event.mClosed) {
            // The current page is cast to IssueListFragment, so any page the pager can show here
            // must be one.
            IssueListFragment f = (IssueListFragment)adapter.getItem(viewPager.getCurrentItem());
            if (f != null) {
                f.refreshViews();
            }
        }

        if (event.mProduct != null) {
            IssuePreviewDialog dialog = null;
            List<ProductInfo> items = new ArrayList<>();

            // The Issues tab previews all products and the Library tab only complete ones; on any
            // other tab dialog stays null and nothing is shown.
            if (!event.mOnlyThisProduct) {
                Fragment f = adapter.getItem(viewPager.getCurrentItem());
                if (IssuesFragment.class.isInstance(f)) {
                    // The set is copied into a fresh list for the dialog, in the set's iteration
                    // order.
                    items = new ArrayList<>(Collections.unmodifiableSet(IssueManager.getInstance().products.products));
                    dialog = IssuePreviewDialog.newInstance(items, event.mProduct);
                } else if (LibraryFragment.class.isInstance(f)) {
                    for (ProductInfo item : Collections.unmodifiableSet(IssueManager.getInstance().products.products)) {
                        if (item.complete) {
                            items.add(item);
                        }
                    }

                    dialog = IssuePreviewDialog.newInstance(items, event.mProduct);
                }
            } else {
                // A one-element list holds the product found by id and type.
                items = new ArrayList<>(1);
                items.add(IssueManager.getInstance().products.findByIdAndType(event.mProduct.issueId, event.mProduct.productType));
                dialog = IssuePreviewDialog.newInstance(items, event.mProduct);
            }

            if (dialog != null) {
                dialog.show(getChildFragmentManager(), "preview");
            }
        }
    }
}
