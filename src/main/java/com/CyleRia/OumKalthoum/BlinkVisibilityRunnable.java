package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable {
	
	final Audio95419 player;
	
	BlinkVisibilityRunnable(final Audio95419 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		// Each run toggles debugFlag after applying it, so repeated posts alternate between visible
		// and invisible.
		if (this.player.currentTimeView != null) {
			if (this.player.debugFlag) {
				this.player.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				this.player.currentTimeView.setVisibility(View.INVISIBLE);
			}
			this.player.debugFlag = !this.player.debugFlag;
		}
	}
	
}
