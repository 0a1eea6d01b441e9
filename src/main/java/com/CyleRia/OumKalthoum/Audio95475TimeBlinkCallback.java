/*
 * Each run flips the elapsed time view between VISIBLE and INVISIBLE. INVISIBLE keeps the view's
 * layout space, so the views around it do not shift. Nothing happens before the view has been
 * looked up.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Toggles Audio95475's current time view each run, so repeated posting makes it blink.
 */
final class Audio95475TimeBlinkCallback implements Runnable {
    final Audio95475 audio;

    Audio95475TimeBlinkCallback(Audio95475 instance) {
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
