/*
 * Scrolls the track info dialog's ScrollView to the saved vertical offset, keeping x at 0. It
 * reads trackInfoScrollY when it runs, not when it is built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores Audio94053's track info dialog scroll offset saved in trackInfoScrollY.
 */
final class TrackInfoScrollRunnableSecond implements Runnable {
    final Audio94053 audio;
    final ScrollView view;

    TrackInfoScrollRunnableSecond(Audio94053 plugin, ScrollView scrollView) {
        audio = plugin;
        view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
