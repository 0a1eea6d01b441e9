/*
 * Scrolls the given view to the saved vertical offset trackInfoScrollY, keeping the horizontal
 * offset at 0.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Audio95483 audio;
    final ScrollView scrollView;
    ScrollToPositionRunnable3(Audio95483 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    @Override
    public void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
