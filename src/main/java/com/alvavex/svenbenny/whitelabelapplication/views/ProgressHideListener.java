/*
 * Animator listener that finishes the progress-bar fade started in
 * BaseProductItemView.onSizeChanged. When the fade ends it hides the bar, restores its alpha to 1
 * so a later download shows it opaque, and clears the thumbnail tint.
 */
package com.alvavex.svenbenny.whitelabelapplication.views;

import android.animation.Animator;
import android.view.View;

final class ProgressHideListener implements Animator.AnimatorListener {
    final BaseProductItemView view;

    ProgressHideListener(BaseProductItemView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {

    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        view.downloadProgress.setVisibility(View.GONE);
        view.downloadProgress.setAlpha(1f);
        if(view.thumbnail != null) {
            view.thumbnail.setColorFilter(0);
        }
    }

    @Override
    public final void onAnimationCancel(Animator animation) {

    }

    @Override
    public final void onAnimationRepeat(Animator animation) {

    }
}
