package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * If the dialog view has pre-defined scroll position, go to it.
 */

final class ScrollToPositionRunnableAlt2 implements Runnable {
	
	final Audio94045 activity;
	final ScrollView scrollView;
	
	ScrollToPositionRunnableAlt2(Audio94045 activity, ScrollView scrollView) {
		super();
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
