/*
 * Steps the indicator's four paints toward transparency by one fade step per run, repainting each
 * time and reposting itself every 30 ms until all four alphas reach zero. It reads and writes the
 * indicator's package-private paints, fadeStep and fades fields directly.
 */
package com.alvavex.svenbenny.mibkit.views;

final class FadeRunnable implements Runnable {

    final RectPageIndicator indicator;

    FadeRunnable(RectPageIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public final void run() {
        // With fades off nothing changes and nothing is reposted, which ends any running chain.
        if (indicator.fades) {
            // Each alpha is clamped at 0, so a fadeStep of 15 turns an alpha of 10 into 0 rather
            // than -5.
            float alphaselected = Math.max(indicator.selectedPaint.getAlpha() - indicator.fadeStep, 0);
            float alphaunselected = Math.max(indicator.unselectedPaint.getAlpha() - indicator.fadeStep, 0);
            float alphselectedOutline = Math.max(indicator.selectedOutlinePaint.getAlpha() - indicator.fadeStep, 0);
            float alphaUnselectedOutline = Math.max(indicator.unselectedOutlinePaint.getAlpha() - indicator.fadeStep, 0);

            indicator.selectedPaint.setAlpha((int) alphaselected);
            indicator.unselectedPaint.setAlpha((int) alphaunselected);
            indicator.selectedOutlinePaint.setAlpha((int) alphselectedOutline);
            indicator.unselectedOutlinePaint.setAlpha((int) alphaUnselectedOutline);
            indicator.invalidate();

            if (alphaselected > 0 || alphaunselected > 0 || alphselectedOutline > 0 || alphaUnselectedOutline > 0) {
                indicator.postDelayed(this, 30);
            }
        }
    }
}
