/*
 * Scrolls the given ScrollView back to the saved vertical offset trackInfoScrollY, with the
 * horizontal position held at zero.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class ScrollToRunnable
  implements Runnable
{
  final Audio94042 audio;
  final ScrollView view;

  ScrollToRunnable(Audio94042 audio, ScrollView view)
  {
    this.audio = audio;
    this.view = view;
  }

  public final void run()
  {
    this.view.scrollTo(0, this.audio.trackInfoScrollY);
  }
}
