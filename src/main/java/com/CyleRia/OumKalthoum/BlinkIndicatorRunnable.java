/*
 * Makes the owner's time label blink. Each run shows or hides currentTimeView according to
 * pendingAutoPlay and then flips that flag, so repeated runs alternate between the two states.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkIndicatorRunnable implements Runnable {
    final Audio95478 owner;

    BlinkIndicatorRunnable(Audio95478 a) { owner = a; }

    @Override
    public final void run() {
        // With no label the flag is left as it was, so blinking resumes in the same phase once a
        // label exists.
        if (owner.currentTimeView != null) {
            if (owner.pendingAutoPlay) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            owner.pendingAutoPlay = !owner.pendingAutoPlay;
        }
    }
}
