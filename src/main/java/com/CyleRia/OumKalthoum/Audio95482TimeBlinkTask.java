/*
 * Each run flips the current time view, using pendingNav as the toggle: true makes it visible,
 * false hides it, and the flag is inverted afterwards; nothing happens while the view is null.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Toggles Audio95482's current time view each run, so repeated posting makes it blink.
 */
final class Audio95482TimeBlinkTask implements Runnable {
    final Audio95482 audio;

    Audio95482TimeBlinkTask(Audio95482 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.pendingNav) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.pendingNav = !audio.pendingNav;
        }
    }
}
