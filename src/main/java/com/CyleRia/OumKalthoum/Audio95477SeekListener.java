/*
 * Reacts only to drags by the user, and only while a service is bound. Programmatic setProgress
 * calls from the progress updates arrive with fromUser false and are ignored.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seeks Audio95477's player while the user drags the seek bar.
 */
final class Audio95477SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio95477 audio;

    Audio95477SeekListener(Audio95477 instance) {
        audio = instance;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // The player seeks only when the activity's playlist is the one being played. The time
            // label follows the drag in either case.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(Audio95477.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
