/*
 * Toggles the timeCurrent view between visible and invisible on each run, flipping activeFlag to
 * pick the next state; it never reschedules itself.
 */
package com.CyleRia.OumKalthoum;

final class BlinkRunnable19 implements Runnable {
    final Audio95416 activity;

    BlinkRunnable19(Audio95416 audio95416) {
        this.activity = audio95416;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // While timeCurrent is null the run does nothing and activeFlag keeps its value.
        if (this.activity.timeCurrent != null) {
            if (this.activity.activeFlag) {
                this.activity.timeCurrent.setVisibility(0);
            } else {
                this.activity.timeCurrent.setVisibility(4);
            }
            this.activity.activeFlag = !this.activity.activeFlag;
        }
    }
}
