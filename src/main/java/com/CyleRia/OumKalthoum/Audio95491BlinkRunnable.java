/*
 * Each run flips the current-time view between visible and invisible, driven by the activity's
 * shared loadingFlag.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class Audio95491BlinkRunnable implements Runnable {
    final private Audio95491 audio;

    Audio95491BlinkRunnable(Audio95491 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.currentTimeView != null) {
            if (audio.loadingFlag) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // The flag flips after the visibility is set, so the next run shows the opposite
            // state; with no view, the flag stays as it is.
            audio.loadingFlag = !audio.loadingFlag;
        }
    }
}
