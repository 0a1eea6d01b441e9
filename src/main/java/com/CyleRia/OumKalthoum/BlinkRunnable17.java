/*
 * Performs one blink step on the current-time view of Audio95412, with pendingAction as the phase
 * flag; it does not repost itself.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkRunnable17 implements Runnable {

    final Audio95412 audio;

    BlinkRunnable17(Audio95412 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if(this.audio.currentTimeView != null) {
            if(this.audio.pendingAction) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Flipping the flag makes the next run do the opposite: a run with true shows the view
            // and sets false, so the next run hides it.
            this.audio.pendingAction = !this.audio.pendingAction;
        }
    }
}
