/*
 * Scrolls the given container to x 0 and the player's trackInfoScrollY. The field is read when run
 * is called, not when this object is built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnable3 implements Runnable {
	final ScrollView scrollContainer;
	final Audio94043 player;

	ScrollRunnable3(Audio94043 player, ScrollView scrollContainer) {
		this.player = player;
		this.scrollContainer = scrollContainer;
	}

	public final void run() {
		this.scrollContainer.scrollTo(0, this.player.trackInfoScrollY);
	}
}
