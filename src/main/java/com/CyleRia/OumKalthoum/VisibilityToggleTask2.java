/*
 * Each run shows or hides the Audio95486 elapsed-time view according to loadingFlag and then
 * inverts the flag. With a null view, neither the view nor the flag changes.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class VisibilityToggleTask2 implements Runnable {
    final Audio95486 audio;
    VisibilityToggleTask2(Audio95486 audio) { this.audio = audio; }

    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.loadingFlag) {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            audio.loadingFlag = !audio.loadingFlag;
        }
    }
}
