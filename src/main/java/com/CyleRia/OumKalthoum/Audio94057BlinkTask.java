package com.CyleRia.OumKalthoum;

import android.view.View;

/**
 * Each run shows or hides blinkView and flips blinkOn, so repeated posts make it blink.
 */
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

        if (this.audio.blinkView != null)
        {
            if (this.audio.blinkOn)
                this.audio.blinkView.setVisibility(View.VISIBLE);
            else
                this.audio.blinkView.setVisibility(View.INVISIBLE);

            Audio94057 activity = this.audio;

            // Inverts blinkOn; true becomes false and false becomes true.
            if (!this.audio.blinkOn)
                nextState = true;

            activity.blinkOn = nextState;
        }
    }
}
