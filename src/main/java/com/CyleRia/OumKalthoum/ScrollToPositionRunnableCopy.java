/*
 * Scrolls the given ScrollView vertically to the Audio94041 screen's infoScrollY, reading the
 * value when run, not when created.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnableCopy implements Runnable {
    final Audio94041 audio;
    final ScrollView scrollView;
    
    ScrollToPositionRunnableCopy(Audio94041 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.infoScrollY);
    }
}
