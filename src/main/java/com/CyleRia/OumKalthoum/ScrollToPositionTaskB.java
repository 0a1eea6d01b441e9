/*
 * Scrolls the given ScrollView to audio.scrollY with x fixed at 0. The offset is read when run
 * executes, not when the task is built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Second wrapper for scroll position runnable
 */
final class ScrollToPositionTaskB implements Runnable {
    final Audio95502 audio;
    final ScrollView view;

    ScrollToPositionTaskB(Audio95502 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, audio.scrollY);
    }
}
