/*
 * Shows full-screen swipeable previews of a list of products and opens on a chosen product.
 * newInstance packs the product list and the focused product into arguments. onCreate fills the
 * adapter from saved state or the arguments, and onCreateView builds the pager and pages to the
 * focused product. onSaveInstanceState stores the list and the page now shown under the same keys,
 * so the dialog reopens where the user was. Dismissing the dialog posts an IssuePreviewEvent
 * marked closed.
 */
package com.alvavex.svenbenny.whitelabelapplication.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ProductPreviewAdapter;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;
import com.alvavex.svenbenny.whitelabelapplication.views.IssuePreviewPageContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IssuePreviewDialog extends DialogFragment {
    private static final String TAG = ProductPreviewAdapter.class.getSimpleName();

    private ProductPreviewAdapter pagerAdapter;
    private ViewPager pager;
    private ProductInfo focusedProduct;
    /**
     * Initialized here and only added to, so it is never null. The adapter is given this same
     * collection.
     */
    private Collection<ProductInfo> products = new CopyOnWriteArrayList<ProductInfo>();

    public static IssuePreviewDialog newInstance(List<ProductInfo> products, ProductInfo focusedProduct) {
        IssuePreviewDialog frag = new IssuePreviewDialog();
        // The style is set before the dialog is created, giving a dialog with no title bar in
        // IssuePreviewStyle.
        frag.setStyle(DialogFragment.STYLE_NO_TITLE, com.serendipity.voguethailand.R.style.IssuePreviewStyle);

        Bundle arguments = new Bundle();
        // putParcelableArrayList needs an ArrayList, so any List is copied into one.
        arguments.putParcelableArrayList("products", new ArrayList<ProductInfo>(products));
        arguments.putParcelable("focused_product", focusedProduct);
        frag.setArguments(arguments);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built in onCreate so it is ready before onCreateView attaches it to the
        // pager.
        pagerAdapter = new ProductPreviewAdapter(getActivity());
        // Saved state takes priority over the arguments because it holds the same "products" list.
        // If the key is missing, the adapter receives no products.
        if (savedInstanceState != null) {
            ArrayList<ProductInfo> mProducts =
                    savedInstanceState.getParcelableArrayList("products");
            if (mProducts != null) {
                products.addAll(mProducts);
                pagerAdapter.setProducts(products);
            }
        } else {
            ArrayList<ProductInfo> multipleProducts = getArguments().getParcelableArrayList("products");
            products.addAll(multipleProducts);
            pagerAdapter.setProducts(products);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted on every dismiss, so listeners learn that the preview closed however it was
        // closed.
        IssuePreviewEvent event = new IssuePreviewEvent();
        event.mClosed = true;
        de.greenrobot.event.EventBus.getDefault().post(event);
    }

    @Override
    public void onDetach() {
        // Only call through while attached to an activity
        if (getActivity() != null) {
            super.onDetach();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // A transparent window background leaves only the inflated layout visible.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(com.serendipity.voguethailand.R.layout.issue_preview_fragment, container, false);

        pager = (ViewPager) view.findViewById(com.serendipity.voguethailand.R.id.issue_preview_item_pager);
        pager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one built, so nearby previews are ready
        // while swiping.
        pager.setOffscreenPageLimit(2);
        int pageMargin = getResources().getDimensionPixelSize(com.serendipity.voguethailand.R.dimen.issue_preview_negative_page_margin);
        // The pixel size of the dimension resource becomes the spacing between adjacent pages.
        pager.setPageMargin(pageMargin);

        IssuePreviewPageContainer pagerContainer = (IssuePreviewPageContainer)
                view.findViewById(com.serendipity.voguethailand.R.id.pager_container);
        // The container is optional in the layout. When present, it is given the pager.
        if (pagerContainer != null) {
            pagerContainer.setViewPager(pager);
        }

        // The saved focus, which is the page shown at save time, wins over the product originally
        // requested.
        if (savedInstanceState != null) {
            focusedProduct = savedInstanceState.getParcelable("focused_product");
        } else {
            focusedProduct = getArguments().getParcelable("focused_product");
        }
        if (focusedProduct != null) {
            // Products are matched by productType and issueId rather than by reference, because
            // parcelled copies are different objects. For example, if the third product matches,
            // the loop calls setCurrentItem(2) and stops. With no match, the pager stays on page
            // 0.
            for(int i = 0; i < pagerAdapter.getCount(); i++) {
                // Check if the products match and set the current item
                ProductInfo product = pagerAdapter.getProduct(i);
                if (product != null && (product.productType == focusedProduct.productType) &&
                        (product.issueId == focusedProduct.issueId)) {
                    pager.setCurrentItem(i);
                    break;
                }
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the product now on screen, not the original focus, so recreation reopens the same
        // page.
        ProductInfo item = pagerAdapter.getProduct(pager.getCurrentItem());
        if(item != null) {
            outState.putParcelable("focused_product", item);
        }
        if (products != null) {
            // Copied into an ArrayList because the bundle only accepts that type.
            ArrayList<ProductInfo> arrayProducts = new ArrayList<ProductInfo>(products);
            outState.putParcelableArrayList("products", arrayProducts);
        }
    }
}
