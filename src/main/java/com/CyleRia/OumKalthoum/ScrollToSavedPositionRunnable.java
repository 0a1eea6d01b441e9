/*
 * Scrolls the given ScrollView vertically to Audio95486's trackInfoScrollY, with x at 0. The
 * offset is read at run time, so later changes before running are honoured.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToSavedPositionRunnable implements Runnable {
    final Audio95486 audio;
    final ScrollView view;

    ScrollToSavedPositionRunnable(Audio95486 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
