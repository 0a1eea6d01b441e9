/*
 * Toggles the screen's current-time view between visible and invisible on each run, using
 * screen.loadingFlag as the phase, so posting it repeatedly makes the time blink.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkRunnableA implements Runnable {
    final Audio95413 screen;
    
    BlinkRunnableA(Audio95413 screen) {
        this.screen = screen;
    }
    
    @Override
    public final void run() {
        if (screen.currentTimeView != null) {
            if (screen.loadingFlag) {
                screen.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                screen.currentTimeView.setVisibility(View.INVISIBLE);
            }
            screen.loadingFlag = !screen.loadingFlag;
        }
    }
}
