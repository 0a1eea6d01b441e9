/*
 * Scrolls the given ScrollView to the saved vertical offset trackInfoScrollY; the offset is read
 * when the runnable runs, not when it is created.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable2 implements Runnable {
	
	final Audio95419 player;
	final ScrollView scrollView;
	
	ScrollToOffsetRunnable2(final Audio95419 player,
			final ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
	}
	
}
