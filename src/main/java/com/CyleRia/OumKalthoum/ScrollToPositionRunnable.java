/*
 * When run, scrolls the given view to the left edge at the owner's stored trackInfoScrollY offset.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio95477 owner;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio95477 a, ScrollView s) { owner = a; scrollView = s; }

    @Override
    public final void run() { scrollView.scrollTo(0, owner.trackInfoScrollY); }
}
