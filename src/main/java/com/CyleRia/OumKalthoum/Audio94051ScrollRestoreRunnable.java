/*
 * Posted to the ScrollView and run later, it scrolls to x 0 and to the offset read from
 * trackInfoScrollY when it runs, not when it was posted.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's scroll offset saved in trackInfoScrollY.
 */
final class Audio94051ScrollRestoreRunnable implements Runnable {
    final Audio94051 audio;
    final ScrollView view;

    Audio94051ScrollRestoreRunnable(Audio94051 instance, ScrollView scrollView) {
        audio = instance;
        view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
