/*
 * Flips the visibility of the screen's current-time view on each run, using cacheEnabled as the
 * blink phase: true shows the view, false hides it, then the flag inverts. A null view leaves the
 * flag unchanged.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkRunnable6 implements Runnable {

    final Audio95496 audio;

    BlinkRunnable6(Audio95496 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.timeCurrentView != null) {
            if (this.audio.cacheEnabled) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Audio95496 audio95496 = this.audio;
            audio95496.cacheEnabled = !audio95496.cacheEnabled;
        }
    }
}
