/*
 * Repeating UI task that copies the service's playback position into the seek bar and the
 * current-time label. While audio plays, it posts player.progressRunnable again after 1000 ms.
 */
package com.CyleRia.OumKalthoum;

final class ProgressUpdateTask5 implements Runnable{
    @Override
    public final void run(){
        if(player.audioService != null)
            if(player.seekBar != null){
                int i = player.audioService.getCurrentPosition();
                // A position of -1 is still written to the seek bar, but the label shows "0:00"
                // instead of a formatted time.
                if(i != -1){
                    player.seekBar.setProgress(i);
                    player.setTimeCurrent(Audio95428.formatTime(i));
                } else{
                    player.seekBar.setProgress(i);
                    player.setTimeCurrent("0:00");
                }
                // Posting again only while playing means a pause or stop ends the chain, and
                // something must post the task again to resume updates.
                if(player.audioService.isPlaying())
                    player.seekBar.postDelayed(player.progressRunnable, 1000L);
            } else{
            	// Reached only when the seek bar is null: no tick is reposted. A null service does
            	// nothing.
            }
    }

    ProgressUpdateTask5(Audio95428 audio95428){
        player = audio95428;
    }

    final Audio95428 player;
}
