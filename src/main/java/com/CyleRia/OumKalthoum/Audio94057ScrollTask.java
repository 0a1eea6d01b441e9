/*
 * Scrolls the track-info view to the activity's saved vertical offset trackInfoScrollY, keeping
 * horizontal scroll at zero, each time it is run.
 */
package com.CyleRia.OumKalthoum;

import android.widget.ScrollView;

final class Audio94057ScrollTask implements Runnable
{
    final Audio94057 audio;
    final ScrollView view;

    Audio94057ScrollTask(Audio94057 audio, ScrollView view)
    {
        super();
        this.audio = audio;
        this.view = view;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
