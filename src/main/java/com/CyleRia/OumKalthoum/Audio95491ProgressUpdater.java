/*
 * Copies the service's playback position into the seek bar and the time label. It then posts the
 * activity's progressUpdater again one second later, but only while the service reports playing.
 */
package com.CyleRia.OumKalthoum;

final class Audio95491ProgressUpdater implements Runnable {
    final private Audio95491 audio;

    Audio95491ProgressUpdater(Audio95491 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                final int position = audio.audioService.getCurrentPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(Audio95491.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }

                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            }
        }
    }
}
