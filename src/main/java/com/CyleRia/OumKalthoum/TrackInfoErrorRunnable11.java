/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info string, using the
 * activity as the toast context.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/**
 * Shows track info error toast.
 */
final class TrackInfoErrorRunnable11 implements Runnable {
    final Audio94052 audio;

    TrackInfoErrorRunnable11(Audio94052 service) {
        audio = service;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
