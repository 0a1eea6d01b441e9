/*
 * Each run toggles the elapsed-time view between visible and invisible, using player.resumeOnStart
 * as the phase flag. Nothing happens while the view is null.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

/** Blink track time runnable. */
final class BlinkRunnable21 implements Runnable {
    private final Audio95424 player;

    BlinkRunnable21(Audio95424 player) {
        this.player = player;
    }

    @Override
    public void run() {
        if (player.timeCurrentView != null) {
            if (player.resumeOnStart) {
                player.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                player.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flipping the flag makes the next run show the opposite state.
            boolean blink = player.resumeOnStart;
            player.resumeOnStart = !blink;
        }
    }
}
