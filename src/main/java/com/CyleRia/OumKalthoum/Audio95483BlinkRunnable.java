/*
 * Toggles Audio95483's current-time label on each run. When busy is true the label is shown,
 * otherwise it is hidden, and busy is then inverted for the next run.
 */
package com.CyleRia.OumKalthoum;

/**
 * Each run flips busy, so repeated posts make the time label blink.
 */
final class Audio95483BlinkRunnable implements Runnable {
    final Audio95483 audio;
    Audio95483BlinkRunnable(Audio95483 audio) {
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
