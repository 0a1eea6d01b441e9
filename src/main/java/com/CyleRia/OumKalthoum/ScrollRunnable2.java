/*
 * Scrolls the given ScrollView vertically to the player's stored trackInfoScrollY, keeping the
 * horizontal offset at 0.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final Audio95503 player;
    final ScrollView scrollView;

    ScrollRunnable2(Audio95503 player, ScrollView scrollView) {
        this.player = player;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
    }
}
