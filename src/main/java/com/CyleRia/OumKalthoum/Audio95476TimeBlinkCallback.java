/*
 * Each run flips the current time view once between VISIBLE and INVISIBLE, never GONE, so the
 * layout keeps its space. A null view makes the run a no-op.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Toggles Audio95476's current time view each run, so repeated posting makes it blink.
 */
final class Audio95476TimeBlinkCallback implements Runnable {
    final Audio95476 audio;

    Audio95476TimeBlinkCallback(Audio95476 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.timeCurrentView.getVisibility() == View.VISIBLE) {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            }
        }
    }
}
