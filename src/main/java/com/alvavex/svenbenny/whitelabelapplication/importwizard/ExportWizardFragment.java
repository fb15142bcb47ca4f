/*
 * Hosts the export wizard. onCreate builds an ExportPagesProvider as the model and restores saved
 * state. onCreateView then gives the model's page sequence to a WizardPagerAdapter on the pager
 * and wires the buttons. The page callbacks onPageSelected and onPageDataChanged refresh the
 * title, the BasePage description and the Next and Prev buttons. Page keys from
 * ExportPagesProvider drive the special cases: the done page turns Next into an exit button, the
 * album selection page disables Prev, and the compression page advances by itself once it is
 * finished.
 */
package com.alvavex.svenbenny.whitelabelapplication.importwizard;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.events.SwitchFragmentEvent;
import com.alvavex.svenbenny.magpluswizard.WizardPageIndicator;
import com.alvavex.svenbenny.magpluswizard.WizardPager;
import com.alvavex.svenbenny.magpluswizard.WizardPagerAdapter;
import com.alvavex.svenbenny.magpluswizard.fragments.WizardFragment;
import com.alvavex.svenbenny.magpluswizard.model.Page;
import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.whitelabelapplication.WhiteLabelActivity;

import de.greenrobot.event.EventBus;

public class ExportWizardFragment extends WizardFragment {
    private static final String TAG = ExportWizardFragment.class.getSimpleName();

    private Button nextButton;
    private TextView pageTitle;
    private TextView pageDescription;

    private Button prevButton;

    /**
     * Moves one page forward from the current item. updateNavButtons disables the button while a
     * required page is incomplete, so it cannot fire there.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pager.goToPage(pager.getCurrentItem() + 1, false);
        }
    };

    /**
     * Installed on the done page in place of nextClickListener. It posts a SwitchFragmentEvent
     * targeting WhiteLabelActivity.mainFragment on the default EventBus.
     */
    private View.OnClickListener doneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventBus.getDefault().post(new SwitchFragmentEvent(WhiteLabelActivity.mainFragment));
        }
    };

    /**
     * Moves one page back from the current item. onPageSelected disables the button on the first
     * page.
     */
    private View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pager.goToPage(pager.getCurrentItem() - 1, false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model is built here, before restoreState runs and before onCreateView reads its page
        // sequence, so both work on this provider.
        wizardModel = new ExportPagesProvider(getActivity());
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.serendipity.voguethailand.R.layout.wizard_fragment, container, false);

        // Consume all touches on the wizard's root view
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        pager = (WizardPager) view.findViewById(com.serendipity.voguethailand.R.id.wizardPager);

        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        pagerAdapter = new WizardPagerAdapter(getChildFragmentManager());
        pagerAdapter.setPages(wizardModel.getPageSequence());
        pager.setAdapter(pagerAdapter);

        Resources resources = getActivity().getResources();
        int pageMargin = resources.getDimensionPixelOffset(com.serendipity.voguethailand.R.dimen.wizard_viewpager_page_margin);
        pager.setPageMargin(pageMargin);

        setPageIndicator((WizardPageIndicator) view.findViewById(com.serendipity.voguethailand.R.id.wizardPageIndicator));

        nextButton = (Button) view.findViewById(com.serendipity.voguethailand.R.id.nextButton);
        prevButton = (Button) view.findViewById(com.serendipity.voguethailand.R.id.prevButton);
        prevButton.setOnClickListener(prevClickListener);
        // Prev starts disabled. onPageSelected then sets it for each page and turns it off only on
        // select_albums_page.
        prevButton.setEnabled(false);

        pageTitle = (TextView) view.findViewById(com.serendipity.voguethailand.R.id.wizardPageTitle);
        pageDescription = (TextView) view.findViewById(com.serendipity.voguethailand.R.id.wizardPageDescription);

        // Called only after every view field is assigned, because the callbacks dereference
        // pageTitle, pageDescription and the buttons without null checks.
        onPageTreeChanged();

        return view;
    }

    @Override
    public void onPageDataChanged(Page page) {
        super.onPageDataChanged(page);
        Logger.log(TAG, "onPageDataChanged: " + page.getKey());
        // Move on by itself once, when compression has finished
        if (page.getKey().equals("compression_page")) {
            if (page.isComplete()) {
                // This repeats the isComplete test on the same flag, with an explicit default of
                // false.
                if (page.getData().getBoolean("done", false)) {
                    // "triggered" is stored in the page's own data, so the automatic advance
                    // happens at most once even when later data changes report completion again.
                    if (!page.getData().getBoolean("triggered")) {
                        page.getData().putBoolean("triggered", true);

                        // Advances only if the compression page is still the current one; a
                        // completion that arrives after the user has moved elsewhere leaves the
                        // pager alone.
                        if (page == wizardModel.currentPage) {
                            pager.goToPage(pager.getCurrentItem() + 1, false);
                        }
                    }
                }
            }
        }
        // Runs for every data change, not only those that caused an advance.
        updateNavButtons(page);
    }

    @Override
    public void onPageTreeChanged() {
        super.onPageTreeChanged();
        Logger.log(TAG, "onPageTreeChanged");
    }

    @Override
    public void onPageSelected(Page page) {
        Logger.log(TAG, "onPageSelected: " + page.getKey());
        super.onPageSelected(page);

        pageTitle.setText(page.getTitle());
        // This cast requires every page to extend BasePage, as all five pages from
        // ExportPagesProvider do.
        pageDescription.setText(((BasePage)page).description);

        // Compared with the literal key assigned in ExportPagesProvider. Any other page restores
        // the normal Next handler and label.
        if (page.getKey().equals("done_page")) {
            nextButton.setOnClickListener(doneClickListener);
            nextButton.setText(getResources().getString(com.serendipity.voguethailand.R.string.wizard_doneButton_text));
        } else {
            nextButton.setOnClickListener(nextClickListener);
            nextButton.setText(getResources().getString(com.serendipity.voguethailand.R.string.wizard_nextButton_text));
        }

        prevButton.setEnabled(!page.getKey().equals("select_albums_page"));

        updateNavButtons(page);
    }

    /**
     * Next is enabled for optional pages and for complete required pages, and disabled for
     * incomplete required pages. For example, on compression_page before "done" is set, isRequired
     * is true and isComplete is false, so Next turns off. The null check covers callbacks that
     * arrive before onCreateView has found the button.
     */
    private void updateNavButtons(Page page) {
        if (nextButton != null) {
            if (page.isRequired()) {
                if (page.isComplete()) {
                    nextButton.setEnabled(true);
                } else if (nextButton.isEnabled()) {
                    nextButton.setEnabled(false);
                }
            } else {
                if (!nextButton.isEnabled()) {
                    nextButton.setEnabled(true);
                }
            }
        }
    }
}
