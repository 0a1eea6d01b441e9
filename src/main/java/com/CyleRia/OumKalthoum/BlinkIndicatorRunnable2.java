/*
 * Drives a blink on the owner's currentTimeView by being run repeatedly, with no state of its own
 * beyond the owner reference.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Each run flips the time label's visibility, using pendingAutoPlay as the toggle.
 */
final class BlinkIndicatorRunnable2 implements Runnable {
    final Audio95479 owner;

    BlinkIndicatorRunnable2(Audio95479 a) { owner = a; }

    @Override
    public final void run() {
        if (owner.currentTimeView != null) {
            // A true flag makes the label visible and a false one hides it. The flag is then
            // inverted, so a visible run is followed by a hidden one.
            if (owner.pendingAutoPlay) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            owner.pendingAutoPlay = !owner.pendingAutoPlay;
        }
    }
}
