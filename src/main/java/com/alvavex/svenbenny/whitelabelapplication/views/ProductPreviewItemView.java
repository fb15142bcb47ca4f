/*
 * Detailed product view that binds its action buttons, favorite star, preview image pager and page
 * indicator to one product each time setProduct is called. Each button gets a fresh listener
 * holding the ProductInfo and the badge frame, and the pager gets a new ProductPreviewPagerAdapter
 * filled with the product's main and secondary image URLs. Sharing visibility and description
 * scrolling are set once after inflation, using the app config held by ServicePlusManager.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.whitelabelapplication.CancelClickListener;
import com.alvavex.svenbenny.whitelabelapplication.DownloadClickListener;
import com.alvavex.svenbenny.whitelabelapplication.IssueCheckedListener;
import com.alvavex.svenbenny.whitelabelapplication.ProductActionClickListener;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.PurchaseProductClickListener;
import com.alvavex.svenbenny.whitelabelapplication.ShareClickListener;
import com.alvavex.svenbenny.whitelabelapplication.SubscriptionPopupClickListener;
import com.serendipity.voguethailand.R;

import java.util.ArrayList;
import java.util.List;

public class ProductPreviewItemView extends BaseProductItemView {
    private ProductPreviewPagerAdapter pagerAdapter;



    public ProductPreviewItemView(final Context context) {
        this(context, null);
    }




    public ProductPreviewItemView(
            final Context context,
            final AttributeSet attrs) {
        this(context, attrs, 0);
    }




    public ProductPreviewItemView(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }





    @Override
    public void setProduct(final ProductInfo productInfo) {
        // The base call runs first; the image URLs and product type below are read from the
        // inherited product field, not from the argument.
        super.setProduct(productInfo);

        // Each of these views must be present in the layout, since they are used without null
        // checks.
        final Button buttonPurchase = (Button) ViewCache.findCachedView(this, R.id.purchase_button);
        final Button buttonDownload = (Button) ViewCache.findCachedView(this, R.id.download_button);
        final Button buttonDownloadCancel = (Button) ViewCache.findCachedView(this, R.id.download_cancel_button);
        final Button buttonRead = (Button) ViewCache.findCachedView(this, R.id.read_button);
        final View frameOfBadge = ViewCache.findCachedView(this, R.id.badge_frame);
        final FavoriteStarView buttonFavorite = (FavoriteStarView) ViewCache.findCachedView(this, R.id.favorite_button);
        final Button buttonSubscribe = (Button) ViewCache.findCachedView(this, R.id.subscribe_button);
        final Button buttonSharing = (Button) ViewCache.findCachedView(this, R.id.sharing_button);

        // setOnClickListener replaces the previous listener, so a reused view does not keep
        // actions bound to an earlier product.
        buttonDownload.setOnClickListener(new DownloadClickListener(productInfo, frameOfBadge));

        buttonDownloadCancel.setOnClickListener(new CancelClickListener(productInfo, frameOfBadge));

        buttonPurchase.setOnClickListener(new PurchaseProductClickListener(productInfo, frameOfBadge));

        buttonRead.setOnClickListener(new ProductActionClickListener(productInfo, frameOfBadge));

        // detach the listener so that setChecked does not trigger it
        buttonFavorite.setOnCheckedChangeListener(null);
        buttonFavorite.setChecked(productInfo.selected);
        // The context must be a ReaderActivity, or the cast fails.
        buttonFavorite.setOnCheckedChangeListener(new IssueCheckedListener(
                productInfo, frameOfBadge, (ReaderActivity) getContext()));

        // pager view
        pagerAdapter = new ProductPreviewPagerAdapter(this);
        final ViewPager viewPager = (ViewPager) ViewCache.findCachedView(this, R.id.issue_preview_image_pager);
        viewPager.setAdapter(pagerAdapter);
        final IssuePreviewPageContainer pagerContainer = (IssuePreviewPageContainer) this.findViewById(R.id.pager_container);
        // The container and the indicator are optional in the layout and are skipped when absent.
        if (pagerContainer != null) {
            pagerContainer.setViewPager(viewPager);
        }
        // keep two neighbour pages on each side
        viewPager.setOffscreenPageLimit(2);
        // negative page margin between the preview images
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.issue_preview_item_image_negative_page_margin));

        // create list for all images
        final List<String> imageUrls = new ArrayList<String>();
        // The main image comes first when non-empty, then every secondary image: imageUrl a with
        // secondary [b, c] gives pages a, b, c.
        if (!TextUtils.isEmpty(product.imageUrl)) {
            imageUrls.add(product.imageUrl);
        }
        if (product.secondaryImages != null) {
            imageUrls.addAll(product.secondaryImages);
        }
        // The adapter gets its own copy of the list, and notifyDataSetChanged makes the pager
        // rebuild its pages.
        pagerAdapter.imageUrls = new ArrayList<String>(imageUrls);
        pagerAdapter.notifyDataSetChanged();

        // pager indicator
        final IssuePreviewPageIndicator indicator = (IssuePreviewPageIndicator) this.findViewById(R.id.pager_indicator);
        if (indicator != null) {
            // The indicator is bound only with two or more pages; with one or none it is hidden
            // but keeps its space, as INVISIBLE rather than GONE.
            if (pagerAdapter.getCount() > 1) {
                indicator.setViewPager(viewPager);
                indicator.setVisibility(VISIBLE);
            } else {
                indicator.setVisibility(INVISIBLE);
            }
        }

        // Only productType 1 shows the subscribe button and gives it a listener; any other type
        // removes it from the layout.
        if (product.productType == 1) {
            buttonSubscribe.setVisibility(VISIBLE);
            buttonSubscribe.setOnClickListener(new SubscriptionPopupClickListener(productInfo, frameOfBadge));
        } else {
            buttonSubscribe.setVisibility(GONE);
        }

        buttonSharing.setOnClickListener(new ShareClickListener(productInfo, frameOfBadge));
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // if not in edit mode
        if (!isInEditMode()) {
            final Button buttonSharing = (Button) this.findViewById(R.id.sharing_button);
            final AppConfig config = ServicePlusManager.INSTANCE.appConfig;
            // Sharing shows only when the app config is loaded and enables it; a null config hides
            // the button.
            if ((config != null) && config.isSharingEnabled()) {
                buttonSharing.setVisibility(VISIBLE);
            } else {
                buttonSharing.setVisibility(GONE);
            }

            //make sure that description can be scrolled
            final TextView productDescription = (TextView) findViewById(R.id.product_description);
            if (productDescription != null) {
                // ScrollingMovementMethod lets the TextView scroll its own text on touch.
                productDescription.setMovementMethod(new ScrollingMovementMethod());
            }
        }
    }
}
