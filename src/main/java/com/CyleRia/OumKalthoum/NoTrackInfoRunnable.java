/*
 * Keeps its Audio95479 for its whole life; removeDialog(3) drops the dialog's managed state first,
 * so a later request builds the dialog again.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

/**
 * Closes Audio95479's loading dialog and shows a long toast when there is no track to get info of.
 */
final class NoTrackInfoRunnable implements Runnable {
    final Audio95479 owner;

    NoTrackInfoRunnable(Audio95479 a) { owner = a; }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
