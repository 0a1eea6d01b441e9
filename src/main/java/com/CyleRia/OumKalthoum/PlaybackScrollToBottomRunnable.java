/*
 * When run, scrolls the given ScrollView to x 0 and the activity's scrollY, which is read at run
 * time.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class PlaybackScrollToBottomRunnable implements Runnable
{
	final Audio95490 audio;
	final ScrollView view;
	
	PlaybackScrollToBottomRunnable( Audio95490 activity, ScrollView scroll )
	{
		audio = activity;
		view = scroll;
	}
	
	public final void run()
	{
		view.scrollTo( 0, audio.scrollY );
	}
}
