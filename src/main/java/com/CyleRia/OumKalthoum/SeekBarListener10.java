/*
 * Handles seek bar drags by the user: it seeks the audio service and updates the time label to
 * match.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener10 implements SeekBar.OnSeekBarChangeListener {
    final Audio95415 audio;

    SeekBarListener10(Audio95415 this$0) {
        this.audio = this$0;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes made by code, such as ProgressUpdateRunnable13 calling setProgress, are
        // ignored, so they do not seek.
        if ((fromUser) && (this.audio.audioService != null)) {
            // The service seeks only when isPlayingPlaylist holds, but the label follows the thumb
            // either way.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    /**
     * Nothing is done when a drag starts or ends, and each progress step seeks at once.
     */
    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
