package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * If the dialog view has pre-defined scroll position, go to it.
 */

final class ScrollToPositionRunnable10 implements Runnable {
	
	final Audio94044 activity;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable10(Audio94044 activity, ScrollView scrollView) {
		super();
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
