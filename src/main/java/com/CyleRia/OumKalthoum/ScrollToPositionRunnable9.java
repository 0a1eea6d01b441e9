/*
 * Scrolls the given ScrollView vertically to the Audio94040 screen's infoScrollY, read at run time
 * rather than at construction.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable9 implements Runnable {
    final Audio94040 audio;
    final ScrollView scrollView;
    
    ScrollToPositionRunnable9(Audio94040 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.infoScrollY);
    }
}
