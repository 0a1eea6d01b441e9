package com.CyleRia.OumKalthoum;

/**
 * Toggles the time view between visible and invisible on each run, giving a blink when posted
 * repeatedly.
 */
final class BlinkRunnable4 implements Runnable {
    final AudioPlayerActivity activity;

    BlinkRunnable4(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // loadingFlag flips on every run; visibility follows its value before the flip.
        boolean z = false;
        if (this.activity.currentTimeView != null) {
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
