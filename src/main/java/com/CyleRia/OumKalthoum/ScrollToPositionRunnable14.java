/*
 * Scrolls the given ScrollView to the Audio95418 player's trackInfoScrollY, reading that offset
 * only at the moment run is called.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable14 implements Runnable {
	
	final Audio95418 player;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable14(final Audio95418 player,
			final ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
	}
	
}
