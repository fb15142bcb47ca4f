/*
 * Binds each ProductInfo into a purchase row that shows its title, description and price. A tap on
 * the row's button becomes a PurchaseProductEvent on the default EventBus. Rows reuse a recycled
 * view when Android passes one back and are inflated otherwise. addAll replaces, rather than
 * duplicates, entries whose issueId is already in the list.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.alvavex.svenbenny.mibkit.utils.Logger;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.events.PurchaseProductEvent;
import com.serendipity.voguethailand.R;

import java.util.Collection;
import java.util.List;

import de.greenrobot.event.EventBus;

final class SubscriptionAdapter extends ArrayAdapter<ProductInfo> {
    final SubscriptionsFragment fragment;

    /**
     * ArrayAdapter gets resource 0 because only its default getView would use that layout, and
     * getView here inflates its own row.
     */
    public SubscriptionAdapter(SubscriptionsFragment subscriptionsfragment, Context context, int i, List<ProductInfo> list) {
        super(context, 0, list);
        fragment = subscriptionsfragment;
    }

    public final View getView(int i, View view, ViewGroup viewgroup) {
        View view1 = null;
        final ProductInfo item = getItem(i);
        if (view == null)
            view1 = LayoutInflater.from(getContext()).inflate(R.layout.subscriptions_list_item, viewgroup, false);
        else
            view1 = view;
        // When no view is available, a warning is logged and null is returned for this row.
        if (view1 == null) {
            Logger.warn(SubscriptionsFragment.TAG, "Unable to inflate subscriptions_list_item");
        } else {
            final String title = item.title;

            final TextView title_view = (TextView) view1.findViewById(R.id.product_title);
            if (TextUtils.isEmpty(title)) {
                // A row with an empty title collapses that line instead of leaving a blank gap.
                title_view.setVisibility(View.GONE);
            } else {
                title_view.setText(title);
                title_view.setVisibility(View.VISIBLE);
            }
            String s1 = item.description;

            final TextView desc_view = (TextView) view1.findViewById(R.id.product_description);
            // Same rule as the title: an empty or null description hides its view.
            if (TextUtils.isEmpty(s1)) {
                desc_view.setVisibility(View.GONE);
            } else {
                desc_view.setText(s1);
                desc_view.setVisibility(View.VISIBLE);
            }

            final Button pButton = (Button) view1.findViewById(R.id.purchase_button);
            // A new listener is set on every bind, so a recycled button posts the item of its
            // current position, not one from an earlier row.
            pButton.setOnClickListener(new android.view.View.OnClickListener() {
                public final void onClick(View view1) {
                    EventBus.getDefault().post(new PurchaseProductEvent(item));
                }
            });

            // The price string becomes the button label exactly as stored.
            String pButtonText = item.price;
            pButton.setText(pButtonText);
        }
        return view1;
    }

    public final void addAll(Collection<? extends ProductInfo> collection) {
        // Drop existing entries that the new collection replaces
        for (ProductInfo productinfo : collection) {
            // For each incoming item, the current list is scanned and only the first entry with
            // the same issueId is removed. The break leaves the loop before the shrinking count
            // could skip an index. For example, ids [3, 5] plus incoming [5, 7] first become [3],
            // then [3, 5, 7]. Two incoming items with the same id are both added.
            for (int j = 0; j < getCount(); j++) {
                ProductInfo productinfo1 = getItem(j);
                if (productinfo1.issueId == productinfo.issueId) {
                    remove(productinfo1);
                    break;
                }
            }
        }
        // New items are appended at the end, so a replaced entry moves to the end rather than
        // keeping its old position.
        super.addAll(collection);
    }
}
