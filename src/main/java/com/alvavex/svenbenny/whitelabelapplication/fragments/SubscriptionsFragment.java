/*
 * Displays the products IssueManager reports as purchased in a list inside a dialog. The list is a
 * snapshot taken each time the view is created, handed to SubscriptionAdapter together with this
 * fragment.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.serendipity.voguethailand.R;

import java.util.ArrayList;

public class SubscriptionsFragment extends DialogFragment {
    static final String TAG = SubscriptionsFragment.class.getSimpleName();

    private ListView listView;
    private SubscriptionAdapter adapter;

    public static SubscriptionsFragment newInstance() {
        SubscriptionsFragment f = new SubscriptionsFragment();
        f.setStyle(1, 0);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.subscriptions_list_view, container, false);
        if (v == null) {
            v = null;
        } else {
            listView = (ListView)v.findViewById(R.id.subscriptions_list);
            // go through product list and build list of subscriptions.
            IssueManager issues = IssueManager.getInstance();
            // The purchased products are copied into a new list, so the adapter works on a
            // snapshot taken when the view was created.
            ArrayList<ProductInfo> subscribedIssues = new ArrayList<>(issues.getPurchasedProducts());

            // The adapter also receives this fragment, so it can refer back to the dialog.
            adapter = new SubscriptionAdapter(this, getActivity(), 0, subscribedIssues);
            listView.setAdapter(adapter);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        // listView is set whenever onCreateView inflated a view, which this call relies on.
        listView.setAdapter(null);
        super.onDestroyView();
    }
}
