/*
 * Scrolls the given ScrollView vertically to the owner's saved trackInfoScrollY, keeping the
 * horizontal position at 0.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/** Restores the saved scroll position of the track-info dialog. */
final class ScrollToPositionRunnable7 implements Runnable {
    final Audio95498 owner;
    final ScrollView scrollView;

    ScrollToPositionRunnable7(Audio95498 owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The value is read when the runnable runs, not when it is created.
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
