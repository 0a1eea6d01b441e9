package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Toggles the current-time view each run, so repeated posting makes it blink.
 */
final class Audio95418BlinkTask implements Runnable {
	final Audio95418 audio;

	Audio95418BlinkTask(Audio95418 audio){
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (this.audio.currentTimeView != null) {
			if (this.audio.loadingFlag) {
				this.audio.currentTimeView.setVisibility(View.VISIBLE);
			}
            else {
				this.audio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// Flipped after use, so the first run shows the view when loadingFlag starts true.
			this.audio.loadingFlag = !this.audio.loadingFlag;
		}
	}
}
