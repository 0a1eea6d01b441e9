/*
 * Flips a time view between VISIBLE and INVISIBLE on each run. The repeating comes from whoever
 * posts it again, and a null view makes a run do nothing.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Toggles Audio95477's current time view each run, so repeated posting makes it blink.
 */
final class Audio95477BlinkRunnable implements Runnable {
    final Audio95477 audio;

    Audio95477BlinkRunnable(Audio95477 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            // Any state other than VISIBLE, including GONE, becomes VISIBLE, so the next run
            // always shows a hidden view.
            if (audio.currentTimeView.getVisibility() == View.VISIBLE) {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }
}
