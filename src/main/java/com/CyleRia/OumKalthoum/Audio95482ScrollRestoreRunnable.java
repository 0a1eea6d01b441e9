/*
 * Holds the scroll view and the activity, and reads trackInfoScrollY only when run, so a posted
 * instance uses the offset current at that moment.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's scroll offset saved in trackInfoScrollY.
 */
final class Audio95482ScrollRestoreRunnable implements Runnable {
    final Audio95482 audio;
    final ScrollView view;

    Audio95482ScrollRestoreRunnable(Audio95482 instance, ScrollView scrollView) {
        audio = instance;
        view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
