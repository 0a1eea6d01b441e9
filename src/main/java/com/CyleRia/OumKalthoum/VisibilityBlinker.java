/*
 * Blinks currentTimeView on Audio94035: pendingRestore true shows it, false hides it as INVISIBLE
 * so its layout space is kept, and the flag then flips for the next run.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class VisibilityBlinker implements Runnable {
    final Audio94035 audio;

    VisibilityBlinker(Audio94035 instance) {
        audio = instance;
    }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.pendingRestore) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            audio.pendingRestore = !audio.pendingRestore;
        }
    }
}
