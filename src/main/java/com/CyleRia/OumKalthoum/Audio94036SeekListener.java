/*
 * Only changes made by the user act, and only while the audio service is bound; changes made in
 * code are ignored.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class Audio94036SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio94036 audio;

    Audio94036SeekListener(Audio94036 instance) {
        audio = instance;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // The service seeks only while the activity's playlist is playing; otherwise only the
            // time text follows the thumb.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTimeText(Audio94036.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
