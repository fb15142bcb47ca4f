package com.alvavex.svenbenny.magpluswizard.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a wizard's pages and passes page changes and page selections on to its listeners.
 */
public abstract class WizardModel implements ModelCallbacks {
    protected final Context context;
    public Page currentPage;
    private final PageList pages;
    private final List<ModelCallbacks> listeners = new ArrayList<>();

    public WizardModel(Context context) {
        this.context = context;
        // createPages runs inside this constructor, before a subclass's own fields are set, so it
        // must not read them.
        this.pages = createPages();
    }

    protected abstract PageList createPages();

    public List<Page> getPageSequence() {
        return pages;
    }

    /**
     * Keys are assumed unique: the first match wins, and a miss or a null key gives null.
     */
    public Page findByKey(String key) {
        for (Page page : pages) {
            if (page.getKey().equals(key)) {
                return page;
            }
        }
        return null;
    }

    public void registerListener(ModelCallbacks listener) {
        // A listener added twice is still called only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(ModelCallbacks listener) {
        listeners.remove(listener);
    }

    @Override
    public void onPageChanged(Page page) {
        // A copy, because a listener may register or unregister others while it is called.
        for (ModelCallbacks listener : new ArrayList<>(listeners)) {
            listener.onPageChanged(page);
        }
    }

    @Override
    public void onPageAdvanced(Page page) {
        for (ModelCallbacks listener : new ArrayList<>(listeners)) {
            listener.onPageAdvanced(page);
        }
    }

    /**
     * The data of every page, under the page keys.
     */
    public Bundle save() {
        Bundle bundle = new Bundle();
        for (Page page : pages) {
            // Pages with the same key overwrite each other here.
            bundle.putBundle(page.getKey(), page.getData());
        }
        return bundle;
    }

    public void load(Bundle bundle) {
        for (Page page : pages) {
            Bundle data = bundle.getBundle(page.getKey());
            if (data != null) {
                // Page data holds the app's own Parcelables.
                data.setClassLoader(page.getClass().getClassLoader());
                // A saved page's data replaces the old data entirely; pages missing from the
                // bundle keep theirs.
                page.getData().clear();
                page.getData().putAll(data);
            }
        }
    }
}
