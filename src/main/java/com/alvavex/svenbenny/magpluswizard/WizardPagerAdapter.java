/*
 * Backs the wizard pager with a list of pages. Replacing the list with setPages updates the count,
 * and each fragment is built by its own page.
 */
package com.alvavex.svenbenny.magpluswizard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvavex.svenbenny.magpluswizard.model.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * One fragment per wizard page, made by the page itself.
 */
public class WizardPagerAdapter extends FragmentPagerAdapter {
    private List<Page> pages = new ArrayList<>();

    public WizardPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void setPages(List<Page> pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position, and
        // each call builds a new one.
        return pages.get(position).createFragment();
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
