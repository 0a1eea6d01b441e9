/*
 * Scrolls the given ScrollView to Audio95487's trackInfoScrollY, with x kept at 0. The offset is
 * read when the runnable runs, not when it is built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
    final Audio95487 audio;
    final ScrollView view;

    ScrollToOffsetRunnable(Audio95487 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
