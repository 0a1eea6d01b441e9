/*
 * Turns user drags on Audio94039's seek bar into seeks and time text; touch start and stop do
 * nothing.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seeks Audio94039's player while the user drags the seek bar.
 */
final class Audio94039SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio94039 audio;

    Audio94039SeekBarListener(Audio94039 instance) {
        audio = instance;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Changes made by code, such as the updater's setProgress calls, never trigger a seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isCurrentPlaylistPlaying()) {
                audio.audioService.seekTo(progress);
            }
            // The time text follows the drag even when the seek is skipped.
            audio.setCurrentTime(Audio94039.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
