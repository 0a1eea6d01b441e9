package com.CyleRia.OumKalthoum;

import android.widget.TextView;

/**
 * Each run flips blinkVisible and shows the time label when it was true, hiding it otherwise.
 * Repeated posting makes the label blink.
 */
final class BlinkToggleTask  implements Runnable{
    @Override
    public final void run(){
        if(player.timeCurrentView != null){
            boolean flag = false;
            if(player.blinkVisible)
                player.timeCurrentView.setVisibility(TextView.VISIBLE);
            else
                player.timeCurrentView.setVisibility(TextView.INVISIBLE);
            // Equivalent to flag = !blinkVisible.
            if(!player.blinkVisible)
                flag = true;
            player.blinkVisible = flag;
        }
    }

    BlinkToggleTask(Audio95428 audio95428){
        player = audio95428;
    }

    final Audio95428 player;
}
