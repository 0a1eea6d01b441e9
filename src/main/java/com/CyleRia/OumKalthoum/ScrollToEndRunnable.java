package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Scrolls the view to the activity's track-info scroll offset.
 */
final class ScrollToEndRunnable implements Runnable {
	final Audio94036 audio;
	final ScrollView view;

	ScrollToEndRunnable(Audio94036 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		// The scroll is to a fixed offset, not to the bottom of the view.
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
