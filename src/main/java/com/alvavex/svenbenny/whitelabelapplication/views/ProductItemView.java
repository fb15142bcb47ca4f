/*
 * Product list item that darkens its thumbnail for certain download states and lets a tap on the
 * title area toggle the favorite star.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.serendipity.voguethailand.R;

public class ProductItemView extends BaseProductItemView {


    public ProductItemView(final Context context) {
        this(context, null);
    }


    public ProductItemView(
            final Context context,
            final AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ProductItemView(
            final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    
    @Override
    public final void onChanged() {
		// Without a product the base onChanged is skipped too.
		if (this.product == null) {
			// no product, no change

		} else {

			// darken the thumbnail for download states 2 and 4, clear the filter otherwise
			switch (this.product.downloadState) {
				case 2:
				case 4:
					// Filter updates are posted through runOnUiThread, and the base onChanged runs
					// afterwards whatever the state.
					runOnUiThread(new ProductItemView$1(this));
					break;

				default:
					runOnUiThread(new ProductItemView$2(this));
					break;
			}

			super.onChanged();

		}
	}
    //E - onChanged
    
    
    @Override
    protected void onFinishInflate() {
		super.onFinishInflate();
        
        // if not in edit mode
        if (!isInEditMode()) {
            // set favorite listener
            View view = findViewById(R.id.issue_title_star_descr);
            // The star toggle is attached only when the issue_title_star_descr view is clickable;
            // that view must be present in the layout.
            if (view.isClickable()) {
				view.setOnClickListener(new ProductItemView$3(this));
            }
        }
    }
}
