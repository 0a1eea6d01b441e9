/*
 * Toggles the current-time view between visible and hidden on each run, then flips the shared
 * blinkVisible flag so that the next run does the opposite.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Runnable that blinks the current time view.
 */
final class BlinkRunnable14 implements Runnable {
    final Audio94052 audio;

    BlinkRunnable14(Audio94052 service) {
        audio = service;
    }

    @Override
    public final void run() {
        // With no view, the run does nothing and the flag keeps its value, so blinking resumes
        // from the same phase once a view exists.
        if (audio.currentTimeView != null) {
            if (audio.blinkVisible) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
