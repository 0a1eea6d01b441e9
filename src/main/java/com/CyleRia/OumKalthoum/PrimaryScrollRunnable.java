/*
 * Restores the given scroll view to the player's saved vertical offset infoScrollY, with
 * horizontal offset 0.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class PrimaryScrollRunnable implements Runnable {
	final Audio94049 player;
	final ScrollView scrollView;

	PrimaryScrollRunnable(final Audio94049 player, final ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, player.infoScrollY);
	}
}
