/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info message as a toast;
 * duration 1 is Toast.LENGTH_LONG.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class Audio94048TrackInfoErrorRunnable
    implements Runnable
{

    Audio94048TrackInfoErrorRunnable(Audio94048 audio)
    {
        player = audio;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio94048 player;
}
