/*
 * Runnable that applies stored layout params to a PosterFrameTask's view's coverView. It does
 * nothing if the view's coverView is null when it runs.
 */
package com.alvavex.svenbenny.mibkit.views;

import android.widget.FrameLayout;

final class PosterFrameTask$1 implements Runnable {
    final PosterFrameTask task;
    final FrameLayout.LayoutParams params;

    PosterFrameTask$1(PosterFrameTask task, FrameLayout.LayoutParams params) {
        this.task= task;
        this.params = params;
    }

    @Override
    public final void run() {
        if(this.task.view.coverView != null) {
            this.task.view.coverView.setLayoutParams(this.params);
        }

    }
}
