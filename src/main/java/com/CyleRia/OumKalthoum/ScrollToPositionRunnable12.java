/*
 * Scrolls the given ScrollView vertically to audio.scrollY, always at x 0. The offset is read when
 * run executes, not when the object is built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable12 implements Runnable {
    final Audio95414 audio;
    final ScrollView scrollView;

    ScrollToPositionRunnable12(Audio95414 this$0, ScrollView sv) {
        this.audio = this$0;
        this.scrollView = sv;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.scrollY);
    }
}
