/*
 * When run, scrolls the given ScrollView to x 0 and to the vertical offset saved in the activity's
 * trackInfoScrollY.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class Audio95417ScrollRunnable implements Runnable {
	final Audio95417 audio;
	final ScrollView scrollView;

	Audio95417ScrollRunnable(Audio95417 audio, ScrollView view) {
		this.audio = audio;
		this.scrollView = view;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.audio.trackInfoScrollY);
	}
}
