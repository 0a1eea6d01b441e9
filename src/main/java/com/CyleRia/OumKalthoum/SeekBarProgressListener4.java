/*
 * Lets the user seek with the seek bar of Audio95412; only user changes act, so setProgress calls
 * from ProgressUpdateRunnable12 arrive with fromUser false and are ignored.
 */
package com.CyleRia.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarProgressListener4 implements SeekBar.OnSeekBarChangeListener {

    final Audio95412 audio;

    SeekBarProgressListener4(Audio95412 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if(fromUser && this.audio.audioService != null) {
            // The time label follows the thumb whenever the service is bound, but the service only
            // seeks when isPlayingFromPlaylist is true.
            if(this.audio.isPlayingFromPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }

            this.audio.setCurrentTimeText(TimeFormatter.format(progress));
        }

    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
