/*
 * When run, scrolls the given track info view back to the player's saved vertical offset,
 * mTrackInfoScrollY, with the horizontal offset fixed at 0.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/** Scroll restore runnable. */
final class ScrollToRunnable3 implements Runnable {

    private final Audio95423 player;
    private final ScrollView scrollView;

    ScrollToRunnable3(Audio95423 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, player.mTrackInfoScrollY);
    }
}
