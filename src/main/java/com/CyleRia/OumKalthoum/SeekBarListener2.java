/*
 * Handles seek bar changes for Audio95486. A user move always updates the elapsed-time text, but
 * it seeks the player only while the activity's playlist is playing.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio95486 audio;
    SeekBarListener2(Audio95486 audio) { this.audio = audio; }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, such as setProgress in ProgressUpdateTask2, have fromUser false
        // and are ignored, so they never cause a seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            String display = Audio95486.formatTime(progress);
            audio.setCurrentTime(display);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }
}
