/*
 * Lets the user seek with Audio95487's seek bar. A drag moves the service's position only while
 * its playlist is playing, but the time label follows the thumb either way.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener4 implements SeekBar.OnSeekBarChangeListener {
    final Audio95487 audio;

    ProgressSeekListener4(Audio95487 audio) {
        this.audio = audio;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code arrives with fromUser false and is ignored, so the periodic
        // progress updater never triggers a seek.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(Audio95487.formatTime(progress));
        }
    }
}
