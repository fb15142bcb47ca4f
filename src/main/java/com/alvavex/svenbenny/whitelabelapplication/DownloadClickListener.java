/*
 * Handles a tap on a product's download control. After hiding the view and removing the badge, it
 * picks one of three outcomes: a long toast when no network is available, an alert screen carrying
 * the product when the active network is metered, or a direct IssueManager download otherwise.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v4.net.ConnectivityManagerCompat;
import android.view.View;
import android.widget.Toast;

import com.alvavex.svenbenny.applib.ui.NetworkUtils;
import com.alvavex.svenbenny.whitelabelapplication.alert.AlertActivityBuilder;
import com.alvavex.svenbenny.whitelabelapplication.alert.DownloadAlertActivity;
import com.serendipity.voguethailand.R;

public final class DownloadClickListener extends ProductClickListener {

    public DownloadClickListener(ProductInfo product, View v) {
        super(product, v);
    }

    @Override
    public final void onClick(View v) {
        IssueActions.hideAndRemoveBadge(product, view);
        Context context = v.getContext();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast toast = Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_LONG);
            toast.show();
        } else {
            boolean isMetered;
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Jelly Bean added isActiveNetworkMetered to ConnectivityManager; older devices go
            // through the support-library compat helper instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                isMetered = connectivityManager.isActiveNetworkMetered();
            } else {
                isMetered = ConnectivityManagerCompat
                        .isActiveNetworkMetered(connectivityManager);
            }
            // On a metered connection nothing is queued here; the decision passes to the alert
            // screen, which receives the product.
            if (isMetered) {
                AlertActivityBuilder builder = new AlertActivityBuilder();
                builder.titleResId = R.string.metered_download_dialog_title;
                builder.messageResId = R.string.metered_download_dialog_text;
                builder.positiveResId = R.string.metered_download_dialog_positive_button;
                builder.negativeResId = R.string.metered_download_dialog_negative_button;
                builder.putParcelableExtra(DownloadAlertActivity.EXTRA_PRODUCT, product)
                        .launch(context, DownloadAlertActivity.class);
            } else {
                // Queueing can still do nothing, since startDownload skips products with verticals
                // and does nothing while downloads are disabled.
                IssueManager.getInstance().startDownload(product);
            }
        }
    }
}
