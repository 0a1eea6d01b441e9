/*
 * Each run alternates the player's current-time view between shown and hidden, and does nothing
 * while that view is null.
 */
package com.CyleRia.OumKalthoum;

final class AltBlinkRunnable2
    implements Runnable {

    final Audio94056 player;

    AltBlinkRunnable2(Audio94056 audio94056) {
        player = audio94056;
    }

    @Override
    public final void run() {
        if (player.timeCurrentView != null)
        {
            if (player.trackInfoOpen)
                player.timeCurrentView.setVisibility(0);
            else
                player.timeCurrentView.setVisibility(4);
            // Flipping after the change makes the next run do the opposite, so repeated posts make
            // the view blink.
            player.trackInfoOpen = !player.trackInfoOpen;
        }
    }
}
