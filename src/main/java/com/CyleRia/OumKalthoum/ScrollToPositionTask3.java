/*
 * Scrolls the given ScrollView to the saved trackInfoScrollY with x fixed at 0. The offset is read
 * when run executes, not when the task is built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Wrapper for scroll position runnable
 */
final class ScrollToPositionTask3 implements Runnable {
    final Audio95501 audio;
    final ScrollView view;

    ScrollToPositionTask3(Audio95501 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
