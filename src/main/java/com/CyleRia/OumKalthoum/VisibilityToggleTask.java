package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Each run flips visibleFlag, so posting it again and again makes the view blink.
 */
final class VisibilityToggleTask implements Runnable {
    final Audio95485 audio;

    VisibilityToggleTask(Audio95485 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.visibilityView != null) {
            // The view is set from the old flag value, and the flag is inverted afterwards.
            if (audio.visibleFlag) {
                audio.visibilityView.setVisibility(View.VISIBLE);
            } else {
                audio.visibilityView.setVisibility(View.INVISIBLE);
            }
            audio.visibleFlag = !audio.visibleFlag;
        }
    }
}
