/*
 * When run, scrolls the given track info view back to the player's saved vertical offset,
 * trackInfoScrollY, with the horizontal offset fixed at 0.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/** Scroll restore runnable. */
final class ScrollToRunnableSecond implements Runnable {

    private final Audio95424 player;
    private final ScrollView scrollView;

    ScrollToRunnableSecond(Audio95424 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
