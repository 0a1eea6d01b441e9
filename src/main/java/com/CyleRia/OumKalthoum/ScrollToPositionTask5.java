/*
 * Scrolls the given ScrollView to the vertical offset in player.trackInfoScrollY, read when the
 * task runs rather than when it was created.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionTask5 implements Runnable{
    @Override
    public final void run(){
        // x is always 0, so only the vertical position is restored.
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    ScrollToPositionTask5(Audio95428 audio95428, ScrollView scrollview){
        player = audio95428;
        scrollView = scrollview;
    }

    final Audio95428 player;
    final ScrollView scrollView;
}
