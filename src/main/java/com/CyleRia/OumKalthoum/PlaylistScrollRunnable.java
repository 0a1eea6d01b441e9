package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/** Restores the saved scroll position of the Audio95499 track-info dialog. */
final class PlaylistScrollRunnable implements Runnable {
    final Audio95499 owner;
    final ScrollView scrollView;

    PlaylistScrollRunnable(Audio95499 owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }

    /**
     * Meant to be posted to run after layout, when the view can scroll to the saved offset.
     */
    @Override
    public final void run() {
        // Only the vertical offset is restored; x is always 0.
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
