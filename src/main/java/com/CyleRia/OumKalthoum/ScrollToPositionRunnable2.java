/*
 * Restores the vertical offset of a scroll view from owner.trackInfoScrollY, keeping the
 * horizontal offset at zero.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Audio95478 owner;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio95478 a, ScrollView s) { owner = a; scrollView = s; }

    @Override
    public final void run() { scrollView.scrollTo(0, owner.trackInfoScrollY); }
}
