/*
 * Turns user drags on Audio94040's seek bar into seeks on the audio service and keeps the
 * current-time label in step with the thumb. The start and stop tracking callbacks are empty, so
 * every progress change during a drag seeks at once rather than only on release.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Only drags by the user act, so the progress updater's own setProgress calls don't trigger seeks.
 */
final class Audio94040SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio94040 audio;

    Audio94040SeekBarListener(Audio94040 audio2) {
        this.audio = audio2;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            // Seeking applies only while this playlist is the one playing; otherwise only the
            // label moves.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
