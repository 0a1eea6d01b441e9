/*
 * Toggles the current-time label on each run. It is made VISIBLE when updatePending is true and
 * INVISIBLE, still holding its space, when it is false. The flag is then inverted, so successive
 * runs alternate.
 */
package com.CyleRia.OumKalthoum;

final class BlinkRunnableAlt2 implements Runnable {
    final Audio95505 player;

    BlinkRunnableAlt2(Audio95505 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (this.player.timeCurrent != null) {
            if (this.player.updatePending) {
                this.player.timeCurrent.setVisibility(0);
            } else {
                this.player.timeCurrent.setVisibility(4);
            }
            if (!this.player.updatePending) {
                z = true;
            }
            this.player.updatePending = z;
        }
    }
}
