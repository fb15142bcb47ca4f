package com.alvavex.svenbenny.whitelabelapplication.issues;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

/**
 * Issue tab with view mode 0. It also follows the "UnreadIssues" preferences file.
 */
@SuppressLint("ValidFragment")
public class UnreadIssuesFragment extends IssueListFragment
{
    /**
     * Kept in a field so it lives as long as the fragment. SharedPreferences holds its listeners
     * only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        public final void onSharedPreferenceChanged(SharedPreferences paramAnonymousSharedPreferences, String paramAnonymousString)
        {
            UnreadIssuesFragment.this.refreshUnreadState();
        }
    };
    private SharedPreferences prefs;

    public UnreadIssuesFragment() {
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        SharedPreferences localSharedPreferences = getActivity().getSharedPreferences("UnreadIssues", 0);
        this.prefs = localSharedPreferences;
        this.prefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(com.serendipity.voguethailand.R.layout.issue_list_view, container, false);
        this.listView = (ListView) view.findViewById(com.serendipity.voguethailand.R.id.store_library_issues);
        // Unlike the base view, this one sets the adapter directly and sets up no empty view or
        // scroll listener.
        this.listView.setAdapter(this.adapter);
        return view;
    }

    public final int getViewMode()
    {
        return 0;
    }

    @Override
    public final void onDestroyView()
    {
        this.listView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // Matches the registration in onCreate(). It runs after the base removes its product observer.
        this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
    }

    public final void refreshUnreadState()
    {
        if (getActivity() == null) {
            return;
        }
    }
}
