/*
 * When run, scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, which is read
 * at run time.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class PlayerScrollToBottomRunnable implements Runnable
{
	final Audio95489 audio;
	final ScrollView view;
	
	PlayerScrollToBottomRunnable( Audio95489 activity, ScrollView scroll )
	{
		audio = activity;
		view = scroll;
	}
	
	public final void run()
	{
		view.scrollTo( 0, audio.trackInfoScrollY );
	}
}
