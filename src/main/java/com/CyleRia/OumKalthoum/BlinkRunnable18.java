/*
 * Toggles audio.currentTimeView between visible and invisible once per run, using
 * audio.playingFlag to pick the state, so repeated runs make the time label blink.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkRunnable18 implements Runnable {
    final Audio95415 audio;

    BlinkRunnable18(Audio95415 this$0) {
        this.audio = this$0;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.audio.currentTimeView != null) {

            if (this.audio.playingFlag) {
				this.audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
	        // The flag flips after the view is updated, so a run that shows the view leaves it set
	        // to hide the view next time; with a null view the flag is not touched.
	        this.audio.playingFlag = !this.audio.playingFlag;
        }
    }
}
