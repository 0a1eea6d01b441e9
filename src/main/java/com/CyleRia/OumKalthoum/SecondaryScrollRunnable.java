/*
 * Applies Audio94050's trackInfoScrollY to the dialog's ScrollView, reading the field when it
 * runs, so the latest saved offset wins.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Scrolls the track-info dialog back to the saved offset.
 */
final class SecondaryScrollRunnable implements Runnable {
	final Audio94050 player;
	final ScrollView scrollView;

	SecondaryScrollRunnable(final Audio94050 player, final ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// The horizontal offset is always 0.
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
