/*
 * Toggles the screen's time view between visible and invisible on each run, using
 * screen.flagUnused as the phase, so posting it repeatedly makes the time blink.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkRunnableB2 implements Runnable {
    final Audio95414 screen;
    
    BlinkRunnableB2(Audio95414 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void run() {
        if (screen.timeCurrentView != null) {
            if (screen.flagUnused) {
                screen.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                screen.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            screen.flagUnused = !screen.flagUnused;
        }
    }
}
