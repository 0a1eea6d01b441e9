/*
 * Removes dialog id 3 from the screen, then shows a long toast saying track info could not be
 * retrieved.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
	
	public ErrorToastRunnable(Audio95497 screen) {
		this.screen = screen;
	}
	
	public final void run() {
		screen.removeDialog(3);
		Toast.makeText(screen, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Audio95497 screen;
	
}
