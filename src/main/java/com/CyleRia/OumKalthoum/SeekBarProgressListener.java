/*
 * Lets the user seek with Audio95488's seek bar. A user drag seeks the service only while its
 * playlist is playing, and the time label is reformatted with TimeFormatter either way.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio95488 audio;

    SeekBarProgressListener(Audio95488 audio) {
        this.audio = audio;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignoring changes not made by the user keeps code-driven progress updates from seeking.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingOurPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }
}
