/*
 * Any button press on its dialog clears the activity's showingTrackInfo flag; the button index is
 * ignored, so every button behaves alike.
 */
package com.CyleRia.OumKalthoum;

import android.content.DialogInterface;

final class Audio95492ClickListener implements DialogInterface.OnClickListener {
    final private Audio95492 audio;

    Audio95492ClickListener(Audio95492 audio) {
        this.audio = audio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
