/*
 * When run, scrolls the view to x 0 and the activity's mTrackInfoScrollY. The offset is read at
 * run time, so changes made before it runs are honored.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

    final class ScrollToSavedRunnable
        implements Runnable {
        @Override
        public final void run() {
            scrollView.scrollTo(0, audio.mTrackInfoScrollY);
        }

        final Audio95422 audio;
        final ScrollView scrollView;

        ScrollToSavedRunnable(Audio95422 activity, ScrollView view) {
            audio = activity;
            scrollView = view;
        }
    }
