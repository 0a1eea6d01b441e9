/*
 * Scrolls the given view back to the activity's saved trackInfoScrollY, always at x 0. It is meant
 * to be posted to the view, so it runs after layout.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

/**
 * Restores the saved vertical scroll offset; posted so layout has run first.
 */
final class Audio95480ScrollRunnable implements Runnable {
    final Audio95480 activity;
    final ScrollView scrollView;
    Audio95480ScrollRunnable(Audio95480 activity, ScrollView scrollView) { this.activity = activity; this.scrollView = scrollView; }
    @Override public void run() { scrollView.scrollTo(0, activity.trackInfoScrollY); }
}
