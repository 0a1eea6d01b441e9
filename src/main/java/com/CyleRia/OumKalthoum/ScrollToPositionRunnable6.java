/*
 * Scrolls the given ScrollView to trackInfoScrollY. The offset is read when run executes, not when
 * the runnable is built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable {

    final Audio95495 audio;

    final ScrollView scrollView;

    ScrollToPositionRunnable6(Audio95495 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
