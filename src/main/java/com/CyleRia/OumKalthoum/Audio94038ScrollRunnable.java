/*
 * Restores only the vertical offset, with x always 0; trackInfoScrollY is read when the runnable
 * runs, not when it is built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Scrolls the track info view to Audio94038's saved scroll offset.
 */
final class Audio94038ScrollRunnable implements Runnable {
	final Audio94038 audio;
	final ScrollView view;

	Audio94038ScrollRunnable(Audio94038 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
