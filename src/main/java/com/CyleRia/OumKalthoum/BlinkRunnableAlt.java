/*
 * Shows or hides the screen's current-time view according to its logEnabled flag, then inverts
 * that flag, so repeated runs alternate visibility.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {
	
	public BlinkRunnableAlt(Audio95498 screen) {
		this.screen = screen;
	}
	
	public final void run() {
		if (screen.currentTimeView != null) {
			if (screen.logEnabled)
				screen.currentTimeView.setVisibility(View.VISIBLE);
			else
				screen.currentTimeView.setVisibility(View.INVISIBLE);
			screen.logEnabled = !screen.logEnabled;
		}
	}
	
	final Audio95498 screen;
	
}
