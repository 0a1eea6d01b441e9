/*
 * Scrolls the given ScrollView to the player's stored scrollY, with x fixed at 0; for example,
 * after scrollY is reset to 0 the view returns to the top.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToPositionRunnable8 implements Runnable {
  ScrollToPositionRunnable8(final Audio95500 player, final ScrollView scrollView) {
    this.player = player;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, player.scrollY);
  }

  final Audio95500 player;

  final ScrollView scrollView;
}
