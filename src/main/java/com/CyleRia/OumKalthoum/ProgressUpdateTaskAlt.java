/*
 * Periodic task that mirrors the audio service position into player.seekBar and the time label.
 * While playback continues, it posts player.progressRunnable again with a 1000 ms delay.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateTaskAlt implements Runnable{
    @Override
    public final void run(){
        if(player.audioService != null)
            if(player.seekBar != null){
                int i = player.audioService.getCurrentPosition();
                // When the position is -1, the seek bar still receives -1, and the label falls
                // back to "0:00".
                if(i != -1){
                    player.seekBar.setProgress(i);
                    player.setCurrentTime(Audio95472.formatTime(i));
                } else{
                    player.seekBar.setProgress(i);
                    player.setCurrentTime("0:00");
                }
                // Once playback stops or pauses, no new post happens, so updates stay off until
                // the task is posted again.
                if(player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.progressRunnable, 1000L);
            } else{
                // Only a missing seek bar ends the updates. A null service does nothing.
            }
    }

    ProgressUpdateTaskAlt(Audio95472 Audio95472){
        player = Audio95472;
    }

    final Audio95472 player;
}
