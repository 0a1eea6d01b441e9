/*
 * Each run flips the player's current-time view between visible and invisible according to
 * wakeFlag, so repeated posts make it blink; a null view leaves the flag unchanged.
 */
package com.CyleRia.OumKalthoum;

final class BlinkRunnable15
    implements Runnable {

    final Audio94055 player;

    BlinkRunnable15(Audio94055 audio94055) {
        player = audio94055;
    }

    @Override
    public final void run() {
        if (player.currentTimeView != null)
        {
            if (player.wakeFlag)
                player.currentTimeView.setVisibility(0);
            else
                player.currentTimeView.setVisibility(4);
            player.wakeFlag = !player.wakeFlag;
        }
    }
}
