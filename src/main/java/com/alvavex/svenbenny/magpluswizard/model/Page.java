package com.alvavex.svenbenny.magpluswizard.model;

import android.os.Bundle;

import com.alvavex.svenbenny.magpluswizard.fragments.WizardPageFragment;

/**
 * One step of a wizard: a title, a unique key, its data and the fragment that shows it. A required
 * page holds the wizard back until it is complete.
 */
public abstract class Page {
    /**
     * The data key under which a page keeps the list it offers.
     */
    public static final String KEY_LIST = "list";

    protected final ModelCallbacks parent;
    protected final String title;
    protected final String key;
    /**
     * Final and handed out live by getData, so load and the page fragments change this same
     * Bundle.
     */
    protected final Bundle data = new Bundle();
    protected String dataKey = KEY_LIST;
    protected boolean required;

    protected Page(ModelCallbacks parent, String title, String key) {
        this.parent = parent;
        this.title = title;
        this.key = key;
    }

    public abstract WizardPageFragment createFragment();

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public Bundle getData() {
        return data;
    }

    public boolean isRequired() {
        return required;
    }

    /**
     * Returns this so it can be chained when the pages are built.
     */
    public Page setRequired(boolean required) {
        this.required = required;
        return this;
    }

    /**
     * Pages are complete by default; a required page overrides this to hold the wizard back.
     */
    public boolean isComplete() {
        return true;
    }

    /**
     * The same as isComplete.
     */
    public final boolean isCompleted() {
        return isComplete();
    }

    /**
     * parent is normally the model, which tells all its listeners.
     */
    public void notifyDataChanged() {
        parent.onPageChanged(this);
    }
}
