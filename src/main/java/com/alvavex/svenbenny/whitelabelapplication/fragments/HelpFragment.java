/*
 * Shows a help issue inside the app: newInstance stores a MIB path in the arguments, onCreateView
 * parses that issue and builds its view with IssueViewFactory, and the result becomes the
 * fragment's view. On detach, the fragment clears Fragment's private child fragment manager field
 * by reflection.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavex.svenbenny.applib.fragments.BaseFragment;
import com.alvavex.svenbenny.mibkit.IssueViewFactory;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.parser.IssueParser;

import java.lang.reflect.Field;

import org.xml.sax.SAXException;

public final class HelpFragment extends BaseFragment {

    private String mibPath;

    public static HelpFragment newInstance(String mibPath) {
        Bundle args = new Bundle();
        // The key "MibPath" must match the one read in onCreateView.
        args.putString("MibPath", mibPath);

        HelpFragment helpFragment = new HelpFragment();
        helpFragment.setArguments(args);
        return helpFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setActionBarTitle(com.serendipity.voguethailand.R.string.help_title);
        View currentView = null;

        mibPath = getArguments().getString("MibPath");

        IssueViewFactory issueFactory = new IssueViewFactory();
        MIBIssue mibIssue = null;
        try {
            // Parsing uses the fragment's resources. A SAXException is only printed, and mibIssue
            // then stays null when it is passed to the factory.
            mibIssue = IssueParser.parse(mibPath,
                    getResources());
        } catch (SAXException e) {
            e.printStackTrace();
        }
        // Whatever view the factory returns is used directly as the fragment's root.
        currentView = issueFactory.createIssueView(this, null,
                0, mibIssue);
        return currentView;
    }

    /**
     * Clears Fragment's private field mChildFragmentManager by reflection after the base call. A renamed field
     * throws NoSuchFieldException, which is rethrown as a RuntimeException.
     */
    @Override
    public void onDetach() {
        // The base detach runs first; the field is cleared only after it completes.
        super.onDetach();
        // Reset the fragment's private field mChildFragmentManager through reflection
        try {
            // The field is looked up on Fragment itself, because getDeclaredField only sees fields
            // declared on that exact class, not ones HelpFragment inherits.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
