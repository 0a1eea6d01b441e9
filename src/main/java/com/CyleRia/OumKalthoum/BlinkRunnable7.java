/*
 * Shows or hides the screen's current-time view according to blinkVisible, then flips that flag,
 * so repeated runs alternate its visibility.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkRunnable7 implements Runnable {
	
	public BlinkRunnable7(Audio95497 screen) {
		this.screen = screen;
	}
	
	public final void run() {
		// With no view, the flag is left unchanged as well.
		if (screen.currentTimeView != null) {
			if (screen.blinkVisible)
				screen.currentTimeView.setVisibility(View.VISIBLE);
			else
				screen.currentTimeView.setVisibility(View.INVISIBLE);
			screen.blinkVisible = !screen.blinkVisible;
		}
	}
	
	final Audio95497 screen;
	
}
