/*
 * Scrolls the track-info ScrollView to x 0 and the trackInfoScrollY of Audio94060;
 * TrackInfoCallback7 and TrackInfoRunnable7 reset that value to 0 before showing dialog 2.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable11 implements Runnable {

    final Audio94060 audio;

    final ScrollView scrollView;

    ScrollToPositionRunnable11(Audio94060 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0,this.audio.trackInfoScrollY);
    }
}
