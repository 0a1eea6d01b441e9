package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Scrolls the track info scrollview to saved Y position.
 */
final class ScrollRunnable6 implements Runnable {
    final Audio94052 audio;
    final ScrollView scrollView;

    ScrollRunnable6(Audio94052 service, ScrollView view) {
        audio = service;
        scrollView = view;
    }

    @Override
    public final void run() {
        // Restores the saved vertical scroll; X is always 0.
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
