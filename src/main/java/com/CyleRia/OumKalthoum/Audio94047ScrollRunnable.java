/*
 * Runnable that scrolls the given ScrollView to the vertical offset stored in trackInfoScrollY,
 * with the horizontal offset fixed at 0.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class Audio94047ScrollRunnable
    implements Runnable
{

    Audio94047ScrollRunnable(Audio94047 audio, ScrollView view)
    {
        player = audio;
        scrollView = view;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio94047 player;
    final ScrollView scrollView;
}
