package com.alvavex.svenbenny.magpluswizard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.alvavex.svenbenny.magpluswizard.WizardPageIndicator;
import com.alvavex.svenbenny.magpluswizard.WizardPager;
import com.alvavex.svenbenny.magpluswizard.WizardPagerAdapter;
import com.alvavex.svenbenny.magpluswizard.model.ModelCallbacks;
import com.alvavex.svenbenny.magpluswizard.model.Page;
import com.alvavex.svenbenny.magpluswizard.model.WizardModel;

/**
 * Hosts a wizard: a subclass creates the model in onCreate and calls restoreState, then builds the
 * pager, the adapter and the indicator in onCreateView and ends it with onPageTreeChanged.
 */
public abstract class WizardFragment extends Fragment implements ModelCallbacks, PageFragmentCallbacks {
    private static final String STATE_MODEL = "wizard_model";

    protected WizardPager pager;
    protected WizardPagerAdapter pagerAdapter;
    protected WizardModel wizardModel;
    private WizardPageIndicator pageIndicator;

    /**
     * Listens to the model and puts back the page data saved in onSaveInstanceState.
     */
    protected void restoreState(Bundle savedInstanceState) {
        // Registered before load; load itself notifies no one.
        wizardModel.registerListener(this);
        if (savedInstanceState != null) {
            Bundle modelState = savedInstanceState.getBundle(STATE_MODEL);
            // Nothing was saved under STATE_MODEL, so the pages keep the data createPages gave
            // them.
            if (modelState != null) {
                wizardModel.load(modelState);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(STATE_MODEL, wizardModel.save());
    }

    /**
     * Shows the steps on the indicator and follows the pager's page.
     */
    protected void setPageIndicator(WizardPageIndicator indicator) {
        // pager must already be set, or setting the listener throws a NullPointerException.
        pageIndicator = indicator;
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position indexes the model's sequence, so the adapter must hold the same pages
                // in the same order.
                WizardFragment.this.onPageSelected(wizardModel.getPageSequence().get(position));
            }
        });
    }

    @Override
    public WizardModel getWizardModel() {
        return wizardModel;
    }

    @Override
    public Page getPage(String key) {
        return wizardModel.findByKey(key);
    }

    @Override
    public void onPageChanged(Page page) {
        // The hook for subclasses when a page's data changes.
        onPageDataChanged(page);
    }

    @Override
    public void onPageAdvanced(Page page) {
    }

    public void onPageDataChanged(Page page) {
    }

    /**
     * Selects the pager's current page, which sets up the controls for it.
     */
    public void onPageTreeChanged() {
        if (pageIndicator != null) {
            pageIndicator.setPageCount(wizardModel.getPageSequence().size());
        }
        // Needs at least one page; an empty sequence makes get throw.
        onPageSelected(wizardModel.getPageSequence().get(pager.getCurrentItem()));
    }

    /**
     * Makes page the current one and tells the model's listeners that it was reached.
     */
    public void onPageSelected(Page page) {
        // Set before the listeners are told, so they see the new current page.
        wizardModel.currentPage = page;
        if (pageIndicator != null) {
            pageIndicator.setCurrentPage(wizardModel.getPageSequence().indexOf(page));
        }
        // This fragment is one of the listeners, so its own onPageAdvanced runs here too.
        wizardModel.onPageAdvanced(page);
    }
}
