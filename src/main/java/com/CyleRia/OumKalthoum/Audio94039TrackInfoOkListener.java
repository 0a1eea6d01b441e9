/*
 * Clears Audio94039's showingTrackInfo on OK; the button index is ignored, so any press routed to
 * this listener has the same effect.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

/**
 * The track info dialog's OK button: the dialog is no longer shown.
 */
final class Audio94039TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio94039 audio;

    Audio94039TrackInfoOkListener(Audio94039 instance) {
        audio = instance;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
