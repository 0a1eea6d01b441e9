/*
 * Applies Audio94039's trackInfoScrollY to the ScrollView it was built with; the offset is read
 * when run, not when built, so a later change still applies.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores the track info dialog's scroll offset saved in trackInfoScrollY.
 */
final class Audio94039ScrollPositionRestorer implements Runnable {
    final Audio94039 audio;
    final ScrollView view;

    Audio94039ScrollPositionRestorer(Audio94039 instance, ScrollView scrollView) {
        audio = instance;
        view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
