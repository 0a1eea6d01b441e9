/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string resource.
 */
package com.CyleRia.OumKalthoum;

import android.widget.Toast;

// Referenced classes of package com.CyleRia.OumKalthoum:
//            Audio95428

final class UnableToGetInfoToastTask implements Runnable{
    @Override
    public final void run(){
        player.removeDialog(3);
        // The player is passed as the Context for the toast, so this task needs the player to be
        // an Android Context.
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    UnableToGetInfoToastTask(Audio95428 audio95428){
        player = audio95428;
    }

    final Audio95428 player;
}
