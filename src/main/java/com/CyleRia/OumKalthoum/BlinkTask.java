package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Wrapper class for playback blink task
 */
final class BlinkTask implements Runnable {
    final Audio95502 audio;

    BlinkTask(Audio95502 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no view this run is skipped and the blink flag stays unchanged.
        if (audio.timeCurrentView != null) {
            if (audio.pendingUpdate) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping each run alternates visible and invisible, so repeated posts make the time
            // label blink.
            audio.pendingUpdate = !audio.pendingUpdate;
        }
    }
}
