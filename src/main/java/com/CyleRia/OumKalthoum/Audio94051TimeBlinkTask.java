/*
 * Blinks Audio94051's current-time label by reading and inverting the activity's paused field on
 * each run, so that field serves as the blink phase. Nothing happens until the view has been
 * looked up.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Toggles Audio94051's current time view each run, so repeated posting makes it blink.
 */
final class Audio94051TimeBlinkTask implements Runnable {
    final Audio94051 audio;

    Audio94051TimeBlinkTask(Audio94051 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.paused) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.paused = !audio.paused;
        }
    }
}
