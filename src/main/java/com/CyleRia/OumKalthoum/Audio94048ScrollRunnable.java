/*
 * Runnable that scrolls its ScrollView to trackInfoScrollY on the vertical axis, with the
 * horizontal offset held at 0.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class Audio94048ScrollRunnable
    implements Runnable
{

    Audio94048ScrollRunnable(Audio94048 audio, ScrollView view)
    {
        player = audio;
        scrollView = view;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, player.trackInfoScrollY);
    }

    final Audio94048 player;
    final ScrollView scrollView;
}
