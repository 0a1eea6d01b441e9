/*
 * Turns user drags of the progress bar into seeks on the audio service; progress changes made in
 * code are ignored.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener12 implements SeekBar.OnSeekBarChangeListener {
    ProgressSeekListener12(Audio95474 activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // fromUser filters out the setProgress calls made by the periodic progress runnable, so
        // those updates never trigger a seek back into the service.
        if (fromUser && activity.audioService != null)
            {
            if (activity.isPlayingThisPlaylist())
                activity.audioService.seekTo(progress);

            // The time text follows the thumb even when another playlist is playing.
            activity.setCurrentTime(Audio95474.formatTime(progress));
            }
    }

    private final Audio95474 activity;
}
