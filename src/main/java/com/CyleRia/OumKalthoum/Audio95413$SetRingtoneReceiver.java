/*
 * Listens for the ringtone service's result broadcasts; both the success and the error action are
 * accepted and leave the screen unchanged.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives messages from the SetRingtoneService. 
    public class Audio95413$SetRingtoneReceiver extends BroadcastReceiver{
        /**
         * Player activity, set in the constructor and not read by onReceive.
         */
        final Audio95413 player;    
        
        public Audio95413$SetRingtoneReceiver(Audio95413 player) { 
            super();
            this.player = player; 
        }
            
        @Override
        public void onReceive(Context ctx, Intent data) {
            String action = data.getAction(); 
            
            if ( "com.CyleRia.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action) ) {
                // nothing to update 
                
            } else if ( "com.CyleRia.OumKalthoum.SetRingtoneService.ERROR".equals(action) ) { 
                // nothing to update 
           }
        }
    }
