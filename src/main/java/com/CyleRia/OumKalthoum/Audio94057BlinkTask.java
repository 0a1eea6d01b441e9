/*
 * Toggles the current-time view once per run. trackInfoOpen decides visibility and is then
 * flipped: true shows the view and leaves false, while false hides it and leaves true.
 */
package com.CyleRia.OumKalthoum;

import android.view.View;

final class Audio94057BlinkTask implements Runnable
{
    final Audio94057 audio;

    Audio94057BlinkTask(Audio94057 audio)
    {
        super();
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        boolean nextState = false;

        // With no time view, the flag stays as it is.
        if (this.audio.timeCurrentView != null)
        {
            if (this.audio.trackInfoOpen)
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);

            Audio94057 activity = this.audio;

            if (!this.audio.trackInfoOpen)
                nextState = true;

            activity.trackInfoOpen = nextState;
        }
    }
}
