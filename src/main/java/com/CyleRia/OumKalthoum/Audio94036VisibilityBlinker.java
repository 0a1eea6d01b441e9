/*
 * Each run flips currentTimeView between VISIBLE and INVISIBLE, using forceRefresh as the phase:
 * true shows the view, and the flag is then inverted for the next run.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class Audio94036VisibilityBlinker implements Runnable {
    final Audio94036 audio;

    Audio94036VisibilityBlinker(Audio94036 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.forceRefresh) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.forceRefresh = !audio.forceRefresh; // toggle the field
        }
    }
}
