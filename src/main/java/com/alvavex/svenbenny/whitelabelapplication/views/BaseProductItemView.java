/*
 * Abstract RelativeLayout for one store product that shows a bound ProductInfo's download state
 * through its buttons, progress bar and texts. Subviews are found once in onFinishInflate through
 * ViewCache. A product is attached with setProduct, and onChanged (or refresh) picks which
 * controls show from product.downloadState, then syncs the favorite star. As a ProgressListener it
 * also receives onProgressChanged and onSizeChanged, and every view change goes through
 * runOnUiThread, which runs directly on the main thread and posts otherwise. When onSizeChanged
 * reports progress equal to max, the bar fades out and ProgressHideListener hides it and clears
 * the thumbnail tint.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alvavex.svenbenny.applib.ReaderActivity;
import com.alvavex.svenbenny.whitelabelapplication.IssueCheckedListener;
import com.alvavex.svenbenny.whitelabelapplication.ProductInfo;
import com.alvavex.svenbenny.whitelabelapplication.ProgressListener;
import com.serendipity.voguethailand.R;

/**
 * A base class that implements the ProgressListener interface, handling the
 * updating of views when the product's state changes.
 *
 * Views looked up on inflation:
 *     R.id.product_thumbnail        ImageView (optional)
 *     R.id.purchase_button          Button
 *     R.id.download_button          Button
 *     R.id.read_button              Button
 *     R.id.download_cancel_button   Button
 *     R.id.badge_frame              View
 *     R.id.favorite_button          FavoriteStarView (optional)
 *     R.id.download_progress        ProgressBar
 *     R.id.download_textview        TextView
 *     R.id.product_title            TextView
 *     R.id.download_percent         TextView (optional)
 */

public abstract class BaseProductItemView extends RelativeLayout implements ProgressListener {

    private static final String TAG = BaseProductItemView.class.getSimpleName();

    /**
     * The badge_frame view; the favorite listener built in onChanged fetches this same view again
     * through ViewCache.
     */
    protected View badgeFrame;

    /**
     * When true, onInterceptTouchEvent claims every touch gesture so children never receive it; it
     * is set by blockTouchInterception.
     */
    protected boolean interceptTouches = false;
    protected TextView downloadText;
    protected TextView productTitle;
    /**
     * Optional in the layout, so every use is null-checked.
     */
    protected TextView downloadPercent;
    protected Button purchaseButton;
    protected Button downloadButton;
    protected Button readButton;
    /**
     * Optional; null when the layout has no product_thumbnail, and every use checks for that.
     */
    protected ImageView thumbnail;
    /**
     * Optional; when null, onChanged skips the favorite sync entirely.
     */
    protected FavoriteStarView favoriteButton;

    protected Button downloadCancelButton;
    /**
     * Bound product whose downloadState, price, productType and selected flag drive onChanged;
     * while null, onChanged draws nothing.
     */
    protected ProductInfo product;
    protected ProgressBar downloadProgress;

    public BaseProductItemView(Context context) {
        this(context, null);
    }

    public BaseProductItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseProductItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Swaps the bound product, first removing this view as a listener from the previous one so its
     * updates stop reaching this view. This method neither registers on the new product nor
     * redraws.
     */
    public void setProduct(ProductInfo product) {
        if(this.product != null) {
            this.product.removeListener(this);
        }
        this.product = product;
    }

    public ProductInfo getProduct() {
        return this.product;
    }

    /**
     * Redraws the views from the bound product's current state.
     */
    public final void refresh() {
        // Same path as a change notification, so the product's current state is re-rendered
        // without waiting for a callback.
        onChanged();
    }

    /**
     * Runs view work directly when already on the main thread, so updates stay synchronous there;
     * from any other thread it posts the work through the view's Handler.
     */
    protected final void runOnUiThread(Runnable run) {
        boolean mainThread = (Looper.getMainLooper().getThread() == Thread.currentThread());
        if(mainThread) {
            run.run();
        } else {
            // getHandler is null while the view is detached, and then the update is dropped, not
            // queued.
            Handler handler = getHandler();
            if(handler != null) {
                handler.post(run);
            }
        }
    }

    /**
     * Called when the product's vars change.
     */
    @Override
    public void onChanged() {
        if(product == null) return;

        // Each branch sets every control's visibility for one state. Values outside those listed
        // change no control, but the favorite star below is still synced.
        switch(product.downloadState) {
            // State 0 shows only the purchase button and resets the progress UI to zero.
            case 0:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadText.setVisibility(View.GONE);
                        downloadText.setText("");
                        if (downloadPercent != null) {
                            downloadPercent.setText("0 %");
                            downloadPercent.setVisibility(View.GONE);
                        }
                        downloadButton.setVisibility(View.GONE);
                        readButton.setVisibility(View.GONE);
                        downloadCancelButton.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.GONE);
                        downloadProgress.setProgress(0);
                        downloadProgress.setSecondaryProgress(0);
                        purchaseButton.setVisibility(View.VISIBLE);

                        //The product has a price, so it requires purchase.
                        if (product.price != null) {
                            purchaseButton.setText(product.price);
                            purchaseButton.setBackgroundColor(getResources().getColor(R.color.brand_color));
                            purchaseButton.setTextColor(getResources().getColor(R.color.brand_text_color));
                            purchaseButton.setEnabled(true);
                        }
                    }
                });
                break;
            // States 1 and 99 share one layout: progress reset and the download button offered.
            case 1:
            case 99:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadText.setVisibility(View.GONE);
                        downloadText.setText("");
                        if (downloadPercent != null) {
                            downloadPercent.setText("0 %");
                            downloadPercent.setVisibility(View.GONE);
                        }
                        purchaseButton.setVisibility(View.GONE);
                        readButton.setVisibility(View.GONE);
                        downloadCancelButton.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.GONE);
                        downloadProgress.setProgress(0);
                        downloadProgress.setSecondaryProgress(0);
                        // productType 1 gets INVISIBLE rather than GONE, so the button's space
                        // stays reserved in the layout.
                        if (product.productType != 1) {
                            downloadButton.setText(R.string.store_download_issue_button);
                            downloadButton.setVisibility(View.VISIBLE);
                        } else {
                            downloadButton.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                break;
            // State 2 shows the cancel button, bar, text and percent but resets nothing; their
            // values come from onProgressChanged and onSizeChanged.
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        purchaseButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        readButton.setVisibility(View.GONE);
                        downloadCancelButton.setVisibility(View.VISIBLE);
                        downloadText.setVisibility(View.VISIBLE);
                        if (downloadPercent != null) {
                            downloadPercent.setVisibility(View.VISIBLE);
                        }
                        downloadProgress.setVisibility(View.VISIBLE);
                    }
                });
                break;
            // State 3 shows only the read button and clears all progress UI.
            case 3:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadText.setVisibility(View.GONE);
                        downloadText.setText("");
                        if (downloadPercent != null) {
                            downloadPercent.setText("0 %");
                            downloadPercent.setVisibility(View.GONE);
                        }
                        purchaseButton.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        downloadCancelButton.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.GONE);
                        downloadProgress.setProgress(0);
                        downloadProgress.setSecondaryProgress(0);
                        readButton.setVisibility(View.VISIBLE);
                    }
                });
                break;
            // State 4 shows the cancel button and the bar, clears the text and hides the percent;
            // downloadText's visibility is left as it was.
            case 4:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadText.setText("");
                        if (downloadPercent != null) {
                            downloadPercent.setText("0 %");
                            downloadPercent.setVisibility(View.GONE);
                        }
                        downloadButton.setVisibility(View.GONE);
                        readButton.setVisibility(View.GONE);
                        downloadCancelButton.setVisibility(View.VISIBLE);
                        purchaseButton.setVisibility(View.GONE);
                        downloadProgress.setVisibility(View.VISIBLE);
                    }
                });
                break;
        }

        // The star mirrors product.selected and is shown only for productType 0.
        if(favoriteButton != null) {
            // detach the listener first so that setChecked does not trigger it
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    favoriteButton.setOnCheckedChangeListener(null);
                    favoriteButton.setChecked(product.selected);
                    // The new listener gets the product, the badge_frame view and the context cast
                    // to ReaderActivity, so hosting this view in any other context throws
                    // ClassCastException here.
                    favoriteButton.setOnCheckedChangeListener(new IssueCheckedListener(product, ViewCache.findCachedView(BaseProductItemView.this, R.id.badge_frame), (ReaderActivity) getContext()));
                    if (product.productType == 0) {
                        favoriteButton.setVisibility(View.VISIBLE);
                    } else {
                        favoriteButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public final void onProgressChanged(final long progress, final long total) {
        // worst case don't bother updating the progress bar.
        if(total <= 0) return;

        // Because a non-positive total returns early above, the percent division below never
        // divides by zero.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(downloadPercent != null) {
                    // Example: progress 512 and total 2048 give 25 %; the int cast truncates, so
                    // 99.9 shows as 99 %.
                    float percent = (((float) progress / (float) total) * 100f);
                    downloadPercent.setText((int) percent + " %");
                }
                // The bar's max becomes the byte total, and the animation runs from the current
                // position to the new one over 500 ms.
                downloadProgress.setMax((int) total);
                ObjectAnimator.ofInt(downloadProgress, "progress", downloadProgress.getProgress(), (int) progress).setDuration(500).start();

                // Below 10 × 1024 × 1024 bytes both sizes show one decimal, e.g. 3,145,728 of
                // 5,242,880 gives 3.0 / 5.0 MB. From there the total is whole MB by integer
                // division, e.g. 15,728,640 gives 15.
                if(total < 10 * 1024 * 1024) {
                    downloadText.setText(String.format("%.1f / %.1f MB", (float) progress / (1024f * 1024f), (float) total / (1024f * 1024f)));
                } else {
                    downloadText.setText(String.format("%.1f / %d MB", (float) progress / (1024f * 1024f), total / (1024 * 1024)));
                }
            }
        });
    }

    @Override
    public final void onSizeChanged(final int progress, final int max) {
        // There are three cases. Progress 0 tints the thumbnail, rescales the bar to the new max
        // and fills it. Progress equal to max fades the bar out. Anything else rescales only when
        // max changed and sets the secondary progress.
        if(progress == 0) {
            // no progress yet: dim the thumbnail and apply the total size
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(thumbnail != null) {
                        thumbnail.setColorFilter(0x99000000, PorterDuff.Mode.DARKEN);
                    }
                    // Keeps the same fraction filled under the new max: 50 of 100 becomes 200 of
                    // 400, then the bar animates to full over 500 ms.
                    int value = (int) (((float) downloadProgress.getProgress() / (float) downloadProgress.getMax()) * max);
                    downloadProgress.setMax(max);
                    downloadProgress.setProgress(value);
                    ObjectAnimator.ofInt(downloadProgress, "progress", downloadProgress.getProgress(), downloadProgress.getMax()).setDuration(500).start();
                }
            });
        } else {
            // Completion: ProgressHideListener hides the bar and clears the tint once the 500 ms
            // fade ends.
            if(progress == max) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator oa = ObjectAnimator.ofFloat(downloadProgress, "alpha", 1f, 0f).setDuration(500);
                        oa.addListener(new ProgressHideListener(BaseProductItemView.this));
                        oa.start();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rescales only when max changed, so repeated reports with the same max
                        // don't restart the fill animation.
                        if (downloadProgress.getMax() != max) {
                            int value = (int) (((float) downloadProgress.getProgress() / (float) downloadProgress.getMax()) * max);
                            downloadProgress.setMax(max);
                            downloadProgress.setProgress(value);
                            ObjectAnimator.ofInt(downloadProgress, "progress", downloadProgress.getProgress(), downloadProgress.getMax()).setDuration(500).start();
                        }
                        // The secondary track holds the progress reported here, apart from the
                        // primary track that onProgressChanged animates.
                        downloadProgress.setSecondaryProgress(progress);
                    }
                });
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skipped in edit mode, so in a layout preview every field stays null.
        if(!isInEditMode()) {
            // ViewCache stores found views in this view's tag as a SparseArray, so the tag must
            // not be set to anything else.
            thumbnail = (ImageView) ViewCache.findCachedView(this, R.id.product_thumbnail);

            purchaseButton = ViewCache.findCachedView(this, R.id.purchase_button);
            downloadButton = ViewCache.findCachedView(this, R.id.download_button);
            readButton = ViewCache.findCachedView(this, R.id.read_button);
            downloadCancelButton = ViewCache.findCachedView(this, R.id.download_cancel_button);
            favoriteButton = ViewCache.findCachedView(this, R.id.favorite_button);
            badgeFrame = ViewCache.findCachedView(this, R.id.badge_frame);

            downloadProgress = ViewCache.findCachedView(this, R.id.download_progress);
            downloadText = ViewCache.findCachedView(this, R.id.download_textview);

            productTitle = ViewCache.findCachedView(this, R.id.product_title);

            downloadPercent = ViewCache.findCachedView(this, R.id.download_percent);

            // The purchase button starts disabled and grey; onChanged enables and brands it only
            // in state 0 with a price.
            purchaseButton.setEnabled(false);
            purchaseButton.setBackgroundColor(getResources().getColor(R.color.solid_grey_40));
            purchaseButton.setTextColor(getResources().getColor(R.color.brand_text_color_dimmed));
        }
    }

    /**
     * One-way switch: this class sets the flag to true and never clears it.
     */
    public final void blockTouchInterception() {
        this.interceptTouches = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture from the children and routes it to this view's own
        // onTouchEvent.
        return this.interceptTouches;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels any pending load so it can't set an image later, and drops the drawable as the
        // view leaves the window.
        if(thumbnail != null) {
            ImageLoader.getInstance().cancelDisplayTask(thumbnail);
            thumbnail.setImageDrawable(null);
        }

        super.onDetachedFromWindow();
    }
}
