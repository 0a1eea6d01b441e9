/*
 * Moves the given ScrollView to x 0 and to the vertical offset in the activity's trackInfoScrollY.
 * That field is read when the runnable runs, not when it is built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's scroll offset saved in trackInfoScrollY.
 */
final class Audio95476ScrollToBottomRunnable implements Runnable {
    final Audio95476 audio;
    final ScrollView view;

    Audio95476ScrollToBottomRunnable(Audio95476 instance, ScrollView scrollView) {
        audio = instance;
        view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
