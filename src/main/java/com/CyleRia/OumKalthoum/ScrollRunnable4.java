/*
 * Scrolls the given ScrollView to x 0 and to the Audio94046 trackInfoScrollY. The offset is read
 * when the runnable runs, not when it is built.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
   final Audio94046 player;
   final ScrollView scrollView;

   ScrollRunnable4(Audio94046 player, ScrollView scrollView) {
      this.player = player;
      this.scrollView = scrollView;
   }

   public final void run() {
      this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
   }
}
