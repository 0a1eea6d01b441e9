/*
 * Seek bar listener for Audio95483 that turns user drags into seekTo calls on the bound audio
 * service and keeps the current-time label in step through setCurrentTimeText.
 */
package com.CyleRia.OumKalthoum;

/**
 * Seeks the player while the user drags Audio95483's seek bar.
 */
final class Audio95483SeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio95483 audio;
    Audio95483SeekListener(Audio95483 audio) {
        this.audio = audio;
    }
    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        // Only moves made by the user count; updates made in code are ignored.
        if (fromUser && audio.audioService != null) {
            // Seeks only when the playlist is playing, but the time label still follows the thumb.
            if (audio.isPlayingPlaylist()) {
                // The bar's progress is passed unchanged as the seek target, so the bar's max must
                // use the same unit as the service position.
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }
    /**
     * Touch start and stop need no handling, because every seek is issued from onProgressChanged
     * as the thumb moves.
     */
    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
    }
}
