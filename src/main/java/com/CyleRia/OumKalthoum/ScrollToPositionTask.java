/*
 * Scrolls the given ScrollView to audio.trackInfoScrollY. The offset is read when the task runs,
 * not when it is created.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Audio95485 audio;
    final ScrollView scrollView;

    ScrollToPositionTask(Audio95485 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
