/*
 * Scrolls the given ScrollView vertically to the screen's saved trackInfoScrollY, with horizontal
 * offset zero.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
	
	public ScrollRunnable(Audio95497 screen, ScrollView view) {
		this.screen = screen;
		this.view = view;
	}
	
	public final void run() {
		view.scrollTo(0, screen.trackInfoScrollY);
	}
	
	final Audio95497 screen;
	final ScrollView view;
	
}
