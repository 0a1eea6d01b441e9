/*
 * Runnable for Audio94047 that closes dialog 3 and shows unable_to_get_track_info as a long toast.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class TrackInfoErrorRunnable9
    implements Runnable
{

    TrackInfoErrorRunnable9(Audio94047 audio)
    {
        player = audio;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio94047 player;
}
