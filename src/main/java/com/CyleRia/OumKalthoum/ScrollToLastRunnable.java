/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY. The offset is read when run,
 * not when constructed.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

    final class ScrollToLastRunnable
        implements Runnable {

        ScrollToLastRunnable(Audio95421 activity, ScrollView view) {
            audio = activity;
            scrollView = view;
        }

		@Override
		public final void run() {
            scrollView.scrollTo(0, audio.trackInfoScrollY);
        }

        final Audio95421 audio;
        final ScrollView scrollView;
    }
