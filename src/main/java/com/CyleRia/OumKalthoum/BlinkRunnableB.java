/*
 * Each run shows or hides timeCurrentView according to blinkVisible, then flips the flag, so
 * successive runs alternate.
 */
package com.CyleRia.OumKalthoum;

final class BlinkRunnableB implements Runnable {
    final Audio95495 activity;

    BlinkRunnableB(Audio95495 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.timeCurrentView == null) return;
        if (this.activity.blinkVisible) {
            // 0 is View.VISIBLE; 4 is View.INVISIBLE, which keeps the layout space.
            this.activity.timeCurrentView.setVisibility(0);
        } else {
            this.activity.timeCurrentView.setVisibility(4);
        }
        Audio95495 player = this.activity;
        player.blinkVisible = (player.blinkVisible ^ true);
    }
}
