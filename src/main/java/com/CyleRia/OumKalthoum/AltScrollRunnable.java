/*
 * Scrolls the given view to the player's saved vertical offset trackInfoScrollY, keeping the
 * horizontal position at 0.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class AltScrollRunnable
    implements Runnable {

    final Audio94055 player;
    final ScrollView scrollView;

    AltScrollRunnable(Audio94055 audio94055, ScrollView scrollview) {
        player = audio94055;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }
}
