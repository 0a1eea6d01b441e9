/*
 * Flips the activity's current-time label between shown and hidden on each run, producing a blink
 * when run repeatedly.
 */
package com.CyleRia.OumKalthoum;

final class BlinkRunnable4 implements Runnable {
    final Audio95493 activity;

    BlinkRunnable4(Audio95493 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (this.activity.currentTimeView != null) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, which hides the text but keeps its space;
            // loadingFlag is then inverted for the next run, and with no view nothing changes.
            if (this.activity.loadingFlag) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            if (!this.activity.loadingFlag) {
                z = true;
            }
            this.activity.loadingFlag = z;
        }
    }
}
