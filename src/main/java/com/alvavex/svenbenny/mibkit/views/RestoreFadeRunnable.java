/*
 * Posted by setViewPager, it starts the indicator's fade only if fades is still on when it runs.
 */
package com.alvavex.svenbenny.mibkit.views;

final class RestoreFadeRunnable implements Runnable {

    final RectPageIndicator indicator;

    RestoreFadeRunnable(RectPageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public final void run() {
        if (indicator.fades) {
            indicator.post(indicator.fadeRunnable);
        }
    }
}
