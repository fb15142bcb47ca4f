/*
 * Abstract list fragment for the issues screens that keeps IssueManager's visible products in a
 * ProductGridAdapter, filtered by the mode the subclass returns from getViewMode(). onCreate
 * builds the adapter and registers a DataSetObserver on the shared ProductCollection. On each
 * change, the observer clears the adapter's products under its lock, re-adds the current visible
 * set and resets the filter mode. onCreateView inflates the list and picks the empty-view text
 * from the parent IssuesHostFragment's search state. onEventMainThread updates that text when a
 * SearchEvent arrives.
 */
package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductCollection;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductFilter;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductGridAdapter;
import com.alvavex.svenbenny.whitelabelapplication.adapters.TabTitleProvider;
import com.alvavex.svenbenny.whitelabelapplication.events.SearchEvent;
import com.alvavex.svenbenny.whitelabelapplication.fragments.IssuesHostFragment;

import java.util.Collections;

public abstract class IssueListFragment extends Fragment implements TabTitleProvider
{
    protected Handler handler;
    protected ListView listView;
    protected String title;


    /**
     * Reloads the adapter from IssueManager each time the shared product collection reports a
     * change.
     */
    private DataSetObserver dataObserver = new DataSetObserver()
    {
        public final void onChanged()
        {
            // run() executes the reload on the calling thread
            new Thread(new Runnable()
            {
                @Override
                public final void run()
                {
                    if (IssueListFragment.this.adapter != null)
                    {
                        ProductGridAdapter localProductGridAdapter = IssueListFragment.this.adapter;
                        // The clear is done under the adapter's lock, so it does not interleave
                        // with other code that synchronizes on the same object. addProducts runs
                        // outside this block.
                        synchronized (localProductGridAdapter.lock)
                        {
                            localProductGridAdapter.products.clear();
                        }
                        // Re-adds the visible products as a read-only view of IssueManager's set.
                        IssueListFragment.this.adapter.addProducts(Collections.unmodifiableSet(IssueManager.getInstance().products.visibleProducts));
                        ProductGridAdapter filteredAdapter = IssueListFragment.this.adapter;
                        // Passes the mode that ProductFilter.getFilterMode reads from the filter
                        // back into setFilterMode once the products have been replaced.
                        filteredAdapter.filter.setFilterMode(ProductFilter.getFilterMode(filteredAdapter.filter));
                    }
                }
            }).run();
        }
    };
    protected ProductGridAdapter adapter;

    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        // A handler bound to the main looper, which subclasses can use to post work onto the UI
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
        ProductCollection localObject = IssueManager.getInstance().products;
        // The adapter gets a read-only view of the visible products, not a copy.
        this.adapter = new ProductGridAdapter(getActivity(), Collections.unmodifiableSet(localObject.visibleProducts));
        // getViewMode() is called once here, so a subclass must be able to answer it before its
        // view exists.
        this.adapter.filter.setFilterMode(getViewMode());
        Resources localResources = getResources();
        // The column count comes from an integer resource, so it can differ between resource
        // configurations.
        this.adapter.columns = localResources.getInteger(com.serendipity.voguethailand.R.integer.library_grid_items);
        this.adapter.notifyDataSetChanged();
        // Registered here and unregistered in onDestroy(). The pair must stay matched, or the collection
        // keeps calling back into a dead fragment.
        DataSetObserver localDataSetObserver = this.dataObserver;
        (localObject).observable.registerObserver(localDataSetObserver);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.serendipity.voguethailand.R.layout.issue_list_view, container, false);
        // The empty view is looked up in this inflated layout, and its text view is reused below.
        View emptyView = view.findViewById(com.serendipity.voguethailand.R.id.empty_view);
        this.listView = (ListView) view.findViewById(com.serendipity.voguethailand.R.id.store_library_issues);
        // With Universal Image Loader's constructor arguments false and true, image loading pauses
        // during flings but not during ordinary scrolling.
        PauseOnScrollListener scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
        this.listView.setOnScrollListener(scrollListener);
        // The list shows emptyView whenever it has no items.
        this.listView.setEmptyView(emptyView);

        TextView emptyViewText = (TextView) emptyView.findViewById(com.serendipity.voguethailand.R.id.empty_view_text);
        // Throws ClassCastException unless getParentFragment() is an IssuesHostFragment.
        IssuesHostFragment issuesFragment = (IssuesHostFragment) getParentFragment();
        // The text reflects the host's search state at the time the view is created; later changes
        // arrive through onEventMainThread.
        if (issuesFragment.isSearchExpanded()) {
            emptyViewText.setText(com.serendipity.voguethailand.R.string.issues_search_empty);
        } else {
            emptyViewText.setText(com.serendipity.voguethailand.R.string.issues_search_default);
        }

        return view;
    }

    /**
     * Redraws the visible rows without touching the data, and does nothing before onCreateView has
     * assigned listView.
     */
    public final void refreshViews()
    {
        if (this.listView != null) {
            this.listView.invalidateViews();
        }
    }

    @Override
    public void onDestroyView()
    {
        // Dereferences listView without a check, which relies on onCreateView having run.
        this.listView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ProductCollection localProductCollection = IssueManager.getInstance().products;
        DataSetObserver localDataSetObserver = this.dataObserver;
        // The same dataObserver instance that was registered in onCreate has to be passed here for
        // the unregister to match.
        localProductCollection.observable.unregisterObserver(localDataSetObserver);
    }

    /**
     * Filter mode supplied by each subclass and read in onCreate.
     */
    public abstract int getViewMode();

    public String getTitle() {
        // title is never assigned in this class, so it stays null unless a subclass sets it.
        return this.title;
    }

    /**
     * Switches the empty-view text between the search-empty and default strings according to the
     * event's searchIsOpen flag.
     */
    public void onEventMainThread(SearchEvent event) {
        // When getView() is null the event is ignored.
        if (getView() != null) {
            TextView emptyView = (TextView) getView().findViewById(com.serendipity.voguethailand.R.id.empty_view_text);

            if (event.searchIsOpen) {
                emptyView.setText(com.serendipity.voguethailand.R.string.issues_search_empty);
            } else {
                emptyView.setText(com.serendipity.voguethailand.R.string.issues_search_default);
            }
        }
    }
}
