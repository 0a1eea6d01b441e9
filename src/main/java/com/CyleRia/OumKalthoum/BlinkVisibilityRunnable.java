package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable {
	
	final Audio95419 player;
	
	BlinkVisibilityRunnable(final Audio95419 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		// Each run toggles blinkOn after applying it, so repeated posts alternate between visible
		// and invisible.
		if (this.player.blinkView != null) {
			if (this.player.blinkOn) {
				this.player.blinkView.setVisibility(View.VISIBLE);
			} else {
				this.player.blinkView.setVisibility(View.INVISIBLE);
			}
			this.player.blinkOn = !this.player.blinkOn;
		}
	}
	
}
