/*
 * Posted to a ScrollView so that, after layout, it scrolls vertically to the activity's
 * trackInfoScrollY, keeping the horizontal offset at 0.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's scroll offset saved in trackInfoScrollY.
 */
final class Audio95475ScrollToBottomRunnable implements Runnable {
    final Audio95475 audio;
    final ScrollView view;

    Audio95475ScrollToBottomRunnable(Audio95475 instance, ScrollView scrollView) {
        audio = instance;
        view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
