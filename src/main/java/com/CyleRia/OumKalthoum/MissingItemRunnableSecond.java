/*
 * Ends Audio94053's track-info wait: removeDialog(3) dismisses the managed dialog with id 3 and
 * forgets it, so a later showDialog(3) builds it again, then a long toast reports the failure.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/**
 * Removes Audio94053's progress dialog 3 and reports that track info could not be fetched.
 */
final class MissingItemRunnableSecond implements Runnable {
    final Audio94053 audio;

    MissingItemRunnableSecond(Audio94053 plugin) {
        audio = plugin;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
