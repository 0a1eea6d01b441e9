/*
 * Toggles the current-time view between visible (0) and invisible (4) on each run, using
 * fetchingMetadata as the phase flag; it blinks only if something posts it repeatedly.
 */
package com.CyleRia.OumKalthoum;

final class BlinkRunnable3 implements Runnable {
    final Audio95487 audio;

    BlinkRunnable3(Audio95487 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.fetchingMetadata) {
                this.audio.currentTimeView.setVisibility(0);
            } else {
                this.audio.currentTimeView.setVisibility(4);
            }
            this.audio.fetchingMetadata = !this.audio.fetchingMetadata;
        }
    }
}
