/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text, using the
 * activity as context. It therefore needs a thread with a Looper, such as the UI thread.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class Audio94056TrackInfoErrorToast implements Runnable
{
    final Audio94056 audio;

    Audio94056TrackInfoErrorToast(Audio94056 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
