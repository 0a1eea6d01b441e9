package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Each run flips loadingFlag, so posting it again and again makes the view blink.
 */
final class VisibilityToggleTask implements Runnable {
    final Audio95485 audio;

    VisibilityToggleTask(Audio95485 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            // The view is set from the old flag value, and the flag is inverted afterwards.
            if (audio.loadingFlag) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.loadingFlag = !audio.loadingFlag;
        }
    }
}
