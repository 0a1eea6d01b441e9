/*
 * Drives a blink of Audio94039's current-time view through the shared loadingFlag; a null view
 * leaves the flag unchanged.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Toggles Audio94039's current time view each run, so repeated posting makes it blink.
 */
final class Audio94039ProgressTickListener implements Runnable {
    final Audio94039 audio;

    Audio94039ProgressTickListener(Audio94039 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            // A true flag shows the view, and the flip below makes the next run hide it.
            if (audio.loadingFlag) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.loadingFlag = !audio.loadingFlag;
        }
    }
}
