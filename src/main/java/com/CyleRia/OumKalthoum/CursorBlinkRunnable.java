package com.CyleRia.OumKalthoum;

import android.view.View;

/** Toggles the visibility of the elapsed time label on each run so that it blinks. */
final class CursorBlinkRunnable implements Runnable {
    final Audio95499 owner;

    CursorBlinkRunnable(Audio95499 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Does nothing until the label exists.
        if (owner.timeCurrentView == null) {
            return;
        }
        // debugLogging is the blink phase here: true makes the label visible and false hides it,
        // then the value flips, so each run alternates.
        if (owner.debugLogging) {
            owner.timeCurrentView.setVisibility(View.VISIBLE);
        } else {
            owner.timeCurrentView.setVisibility(View.INVISIBLE);
        }
        owner.debugLogging = !owner.debugLogging;
    }
}
