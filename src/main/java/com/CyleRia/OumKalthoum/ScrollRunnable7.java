/*
 * Scrolls the given view vertically to Audio94054's saved trackInfoScrollY, keeping x at 0.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnable7 implements Runnable {
    final Audio94054 player;
    final ScrollView scrollView;

    ScrollRunnable7(Audio94054 audio, ScrollView scrollview) {
        player = audio;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
