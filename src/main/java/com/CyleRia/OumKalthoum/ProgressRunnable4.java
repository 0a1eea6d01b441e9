/*
 * Copies the service's playback position to the seek bar and time label. While the service plays,
 * it posts mProgressRunnable again after 1000 ms. Nothing happens without both a service and a
 * seek bar.
 */
package com.CyleRia.OumKalthoum;

    final class ProgressRunnable4
        implements Runnable {
        @Override
        public final void run() {
            if (audio.mAudioService != null)
               if (audio.mSeekBar != null) {
                  int position = audio.mAudioService.getCurrentPosition();
                  // A position of -1 still goes to the seek bar, but the label shows 0:00 instead
                  // of a formatted time.
                  if (position != -1) {
                     audio.mSeekBar.setProgress(position);
                     audio.setCurrentTime(Audio95422.formatTime(position));
                  } else {
                     audio.mSeekBar.setProgress(position);
                     audio.setCurrentTime("0:00");
                  }
                  // Once playback is not playing, the chain ends until something posts
                  // mProgressRunnable again.
                  if (audio.mAudioService.isPlaying())
                     audio.mSeekBar.postDelayed(audio.mProgressRunnable, 1000L);
               }
        }

        final Audio95422 audio;

        ProgressRunnable4(Audio95422 activity) {
            audio = activity;
        }
    }
