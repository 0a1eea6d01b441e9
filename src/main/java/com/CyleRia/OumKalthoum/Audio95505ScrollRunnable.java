/*
 * When run, it scrolls vertically to whatever trackInfoScrollY holds at that moment, not the value
 * it held when the runnable was built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores the scroll offset saved in trackInfoScrollY; x is always 0.
 */
final class Audio95505ScrollRunnable implements Runnable {
    final ScrollView view;
    final Audio95505 audio;

    Audio95505ScrollRunnable(Audio95505 instance, ScrollView scrollView) {
        audio = instance;
        view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
