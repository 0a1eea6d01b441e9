/*
 * Restores the track-info ScrollView to the vertical offset saved in trackInfoScrollY, with x kept
 * at 0; the track-info paths reset that offset to 0 before showing dialog 2.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class AltScrollToPositionRunnable implements Runnable {

    final Audio95412 audio;

    final ScrollView scrollView;

    AltScrollToPositionRunnable(Audio95412 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0,this.audio.trackInfoScrollY);
    }
}
