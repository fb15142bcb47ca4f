/*
 * Shows the featured product as a product item: preview image pager, title, description, action
 * buttons and download progress. The constructor fetches the featured product and builds the image
 * adapter. After the child views exist, onFinishInflate wires the buttons and text and registers
 * the view as the product's progress listener; detaching unregisters it. Tapping the view or a
 * preview image posts a preview event for that product alone. In the layout editor, or with no
 * featured product, nothing is wired.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.whitelabelapplication.CancelClickListener;
import com.alvavex.svenbenny.whitelabelapplication.DownloadClickListener;
import com.alvavex.svenbenny.whitelabelapplication.IssueManager;
import com.alvavex.svenbenny.whitelabelapplication.ProductActionClickListener;
import com.alvavex.svenbenny.whitelabelapplication.ProgressListener;
import com.alvavex.svenbenny.whitelabelapplication.PurchaseProductClickListener;
import com.alvavex.svenbenny.whitelabelapplication.SubscriptionPopupClickListener;
import com.alvavex.svenbenny.whitelabelapplication.adapters.ImagePagerAdapter;
import com.alvavex.svenbenny.whitelabelapplication.events.IssuePreviewEvent;
import com.serendipity.voguethailand.R;

public class FeaturedContentView extends BaseProductItemView implements ProgressListener {

	/**
	 * Shared by the view and every preview page. The product is read on each click, so a null
	 * product posts nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (product != null) {
				IssuePreviewEvent event = new IssuePreviewEvent();
				event.mProduct = product;
				event.mOnlyThisProduct = true;
				de.greenrobot.event.EventBus.getDefault().post(event);
			}
		}
	};

	private ImagePagerAdapter previewAdapter;

	public FeaturedContentView(Context context) {
		this(context, null);
	}

	public FeaturedContentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeaturedContentView(Context context, AttributeSet attrs, int flags) {
		super(context, attrs, flags);
		if (!isInEditMode()) {
			setOnClickListener(clickListener);
			// The featured product is looked up only here, once per view instance.
			product = IssueManager.getInstance().getFeaturedProduct();

			if (product != null) {
				previewAdapter = new ImagePagerAdapter();
				previewAdapter.setClickListener(clickListener);
				previewAdapter.setUrls(product.imageUrl, product.secondaryImages);
			}

		}
	}

	@Override
	protected void onFinishInflate() {
		// In edit mode even super.onFinishInflate is skipped, along with all wiring below.
		if (!isInEditMode()) {
			super.onFinishInflate();

			if (product != null) {
				// Each of the four action buttons gets its own listener built from the product and
				// the badge frame.
				downloadButton.setOnClickListener(new DownloadClickListener(product, badgeFrame));
				downloadCancelButton.setOnClickListener(new CancelClickListener(product, badgeFrame));
				purchaseButton.setOnClickListener(new PurchaseProductClickListener(product, badgeFrame));
				readButton.setOnClickListener(new ProductActionClickListener(product, badgeFrame));

				// The pager is used without a null check, so the layout must contain it under this
				// id, unlike the description view and subscribe button.
				FeaturedContentViewPager previewPager = (FeaturedContentViewPager) findViewById(R.id.featured_content_previews);
				previewPager.setOffscreenPageLimit(2);
				previewPager.setAdapter(previewAdapter);

				TextView productView = (TextView) findViewById(R.id.product_title);
				productView.setText(product.title);

				TextView descriptionView = (TextView) findViewById(R.id.product_description);
				if (descriptionView != null) {
					descriptionView.setText(product.description);
					descriptionView.setMovementMethod(new ScrollingMovementMethod());
					descriptionView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view, MotionEvent e) {
							// Full text height is estimated as line count times line height. While
							// text overflows and the finger moves, the parent is told not to
							// intercept, so the description scrolls instead of its container.
							// Returning false still lets the TextView handle the touch.
							int textHeight =
									((TextView) view).getLineCount() * ((TextView) view).getLineHeight();
							boolean isScrollable = textHeight > view.getHeight();
							if (e.getAction() == MotionEvent.ACTION_MOVE && isScrollable) {
								view.getParent().requestDisallowInterceptTouchEvent(true);
							} else {
								view.getParent().requestDisallowInterceptTouchEvent(false);
							}
							return false;
						}
					});
				}

				Button subButton = (Button) findViewById(R.id.subscribe_button);

				Library library = ServicePlusManager.INSTANCE.library;
				if (library != null) {
					// The subscribe button shows only when subscriptions are offered and none is
					// active; with no library loaded its visibility stays as inflated.
					boolean showSubButton = library.getAvailableSubscriptionProducts() != null && !library
							.getAvailableSubscriptionProducts().isEmpty() && library
							.getActiveSubscriptionProducts().isEmpty();
					if (subButton != null) {
						if (showSubButton) {
							subButton.setVisibility(VISIBLE);
							subButton.setOnClickListener(new SubscriptionPopupClickListener(product, badgeFrame));
						} else {
							subButton.setVisibility(GONE);
						}
					}
				}

				// show the current download progress
				if (product.downloadState == 2) {
					// The progress pair is (done, total): second sets the max and first the
					// progress, each narrowed from long by intValue.
					Pair<Long, Long> progress = product.getProgress();
					downloadProgress.setMax(progress.second.intValue());
					downloadProgress.setProgress(progress.first.intValue());
				}
				// onChanged is called directly once, so the view matches the current state before
				// any change notification arrives.
				onChanged();
				product.addListener(this);
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		if (product != null) {
			// Undoes the addListener call from onFinishInflate so the product stops calling back
			// into a detached view.
			product.removeListener(this);
		}
		super.onDetachedFromWindow();
	}
}
