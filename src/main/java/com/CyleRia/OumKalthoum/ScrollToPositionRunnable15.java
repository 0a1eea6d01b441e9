/*
 * Scrolls the given ScrollView to player.trackInfoScrollY with x at 0, restoring the saved
 * vertical offset.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable15
	implements Runnable
{
	final Audio95420 player;
	final ScrollView scrollView;

	ScrollToPositionRunnable15(Audio95420 audio95420, ScrollView scrollview)
	{
		player = audio95420;
		scrollView = scrollview;
	}

	public final void run()
	{
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
