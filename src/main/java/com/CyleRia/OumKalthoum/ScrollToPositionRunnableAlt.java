/*
 * Scrolls the given ScrollView to trackInfoScrollY. The offset is read when run executes, not when
 * the runnable is built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {

    final Audio95496 audio;

    final ScrollView scrollView;

    ScrollToPositionRunnableAlt(Audio95496 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
