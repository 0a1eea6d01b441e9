/*
 * Flips the time view between visible and invisible on each run, using the activity's
 * pendingRefresh flag as the toggle state; it does nothing while the view is null.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Toggles the visibility of the time view.
 */

final class BlinkRunnable12 implements Runnable {
	
	final Audio94045 activity;
	
	BlinkRunnable12(Audio94045 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void run() {
		if (activity.currentTimeView != null) {
			if (activity.pendingRefresh) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.pendingRefresh = !activity.pendingRefresh;
		}
	}
}
