/*
 * Toggles Audio94053's timeCurrent view between visible and hidden on each run, then flips the
 * shared pendingUpdate flag so that the next run does the opposite.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Runnable that blinks the current time view.
 */
final class BlinkRunnableSecond implements Runnable {
    final Audio94053 audio;

    BlinkRunnableSecond(Audio94053 plugin) {
        audio = plugin;
    }

    @Override
    public final void run() {
        // With no view, the run does nothing and pendingUpdate keeps its value, so the alternation
        // resumes from the same phase later.
        if (audio.timeCurrent != null) {
            if (audio.pendingUpdate) {
                audio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            audio.pendingUpdate = !audio.pendingUpdate;
        }
    }
}
