/*
 * Reacts only to seek bar changes made by the user while the audio service reference is set.
 * Progress goes straight to seekTo, so the bar's range must use the service's position units.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seeks Audio95476's player while the user drags the seek bar.
 */
final class Audio95476SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio95476 audio;

    Audio95476SeekBarListener(Audio95476 instance) {
        audio = instance;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Calls to setProgress from code arrive with fromUser false and are ignored here, so the
        // periodic updates never trigger a seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The time label follows the thumb even when no playlist is playing and no seek was
            // made.
            audio.setTimeCurrent(Audio95476.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
