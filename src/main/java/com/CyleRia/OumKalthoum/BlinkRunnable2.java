/*
 * Toggles the current-time view between visible and invisible on each run, using busy as the phase
 * flag; a null view leaves busy unchanged.
 */
package com.CyleRia.OumKalthoum;

final class BlinkRunnable2 implements Runnable {
    final Audio95484 audio;
    BlinkRunnable2(Audio95484 audio) {
        this.audio = audio;
    }
    @Override
    public void run() {
        if (audio.currentTimeView != null) {
            audio.currentTimeView.setVisibility(audio.busy ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
            audio.busy = !audio.busy;
        }
    }
}
