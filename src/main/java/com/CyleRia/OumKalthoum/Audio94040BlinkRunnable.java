/*
 * Drives a blinking current-time label for Audio94040 by reading and then inverting the activity's
 * trackInfoPending field on each run. That field doubles as the blink phase, so any other write to
 * it shifts which state the next run shows.
 */
package com.CyleRia.OumKalthoum;

/**
 * Each run flips the current-time view between visible (0) and invisible (4), which makes it blink
 * when run repeatedly.
 */
final class Audio94040BlinkRunnable implements Runnable {
    final Audio94040 audio;
    
    Audio94040BlinkRunnable(Audio94040 audio2) {
        this.audio = audio2;
    }

    @Override
    public final void run() {
        // With no view looked up yet, nothing happens and the flag is left as it is, so the blink
        // resumes from the same phase later.
        if (this.audio.timeCurrentView != null) {
            if (this.audio.trackInfoPending) {
                this.audio.timeCurrentView.setVisibility(0);
            } else {
                this.audio.timeCurrentView.setVisibility(4);
            }
            // The flag is inverted after use, so the next run shows the opposite state.
            this.audio.trackInfoPending = !this.audio.trackInfoPending;
        }
    }
}
