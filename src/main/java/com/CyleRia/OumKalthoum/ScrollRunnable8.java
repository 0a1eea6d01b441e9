/*
 * Runnable that scrolls the given ScrollView to the activity's trackInfoScrollY, reading the value
 * when it runs rather than when it is created.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnable8 implements Runnable {
    final Audio94058 activity;
    final ScrollView scrollView;

    ScrollRunnable8(Audio94058 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
