package com.CyleRia.OumKalthoum;

import android.widget.TextView;

/**
 * Flips blinkVisible each run and shows the time label when it was true, which makes the label
 * blink.
 */
final class BlinkToggleTaskAlt implements Runnable{
    @Override
    public final void run(){
        if(player.currentTimeView != null){
            boolean flag = false;
            if(player.blinkVisible)
                player.currentTimeView.setVisibility(TextView.VISIBLE);
            else
                player.currentTimeView.setVisibility(TextView.INVISIBLE);
            // Equivalent to flag = !blinkVisible.
            if(!player.blinkVisible)
                flag = true;
            player.blinkVisible = flag;
        }
    }

    BlinkToggleTaskAlt(Audio95472 Audio95472){
        player = Audio95472;
    }

    final Audio95472 player;
}
