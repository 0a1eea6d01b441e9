package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Scrolls the view to the activity's track-info scroll offset.
 */
final class ScrollToEndRunnableAlt implements Runnable {
	final Audio94037 audio;
	final ScrollView view;

	ScrollToEndRunnableAlt(Audio94037 audio, ScrollView view) {
		this.audio = audio;
		this.view = view;
	}

	@Override
	public final void run() {
		// The scroll is to a fixed offset, not to the bottom of the view.
		view.scrollTo(0, audio.trackInfoScrollY);
	}
}
