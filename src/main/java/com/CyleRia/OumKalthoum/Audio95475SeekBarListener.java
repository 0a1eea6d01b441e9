/*
 * Reacts only to drags by the user while the audio service is bound, so progress set by the
 * periodic refresh does not cause a seek.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seeks Audio95475's player while the user drags the seek bar.
 */
final class Audio95475SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio95475 audio;

    Audio95475SeekBarListener(Audio95475 instance) {
        audio = instance;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            // The service is sought only when it is playing this activity's playlist. The time
            // label follows the thumb in either case.
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(Audio95475.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
