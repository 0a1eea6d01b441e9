/*
 * Keeps the player screen in step with the audio service's broadcasts. State changes update the
 * play buttons, the blinking, the seek bar and the track title, and position updates move the seek
 * bar and the time text. Text and error broadcasts set the title. Every broadcast is ignored
 * unless the player is playing its playlist.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio94044$AudioServiceReceiver extends BroadcastReceiver
{
   final Audio94044 player;

   public Audio94044$AudioServiceReceiver(Audio94044 paramPlayer)
   {
      player = paramPlayer;
   }

   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      if(!player.isPlayingPlaylist())
      {
         return;
      }

      if("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
      {
         String stateValue = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
         final int player_type = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

         // The STATE extra must be a PlayerState name, since valueOf throws on null or an unknown
         // name. A state with no case still reaches the list refresh below.
         switch(PlayerState.valueOf(stateValue)) { 
         	case Preparing:
              // Preparing shows the service's now-playing text when the service is bound, and
              // resets progress to 0:00 for the new track.
              if(player.audioService != null)
              {
                 String trackTitle = player.audioService.getNowPlayingText();
                 player.setTrackTitle(trackTitle);
              }
              Audio94044.updatePlayButtons(player, true);
              Audio94044.stopBlinking(player);
              SeekBar seekbar = player.seekBar;
              if(seekbar != null)
              {
                 seekbar.setProgress(0);
              }
              player.setCurrentTime("0:00");
         	break;
            case Stopped:
              Audio94044.resetSeekBar(player);
              Audio94044.updatePlayButtons(player, false);
              Audio94044.stopBlinking(player);

              // The title is cleared unless it already shows the no-track text, which is kept.
              if (player.statusText != null && ! player.statusText.equals(player.getString(R.string.no_track)))
              	player.setTrackTitle("");

              break;
            case Playing:
              player.updateSeekBar();
              Audio94044.updatePlayButtons(player, true);
              Audio94044.stopBlinking(player);
              break;
            case Paused:
              Audio94044.updatePlayButtons(player, false);
              // Only Paused starts blinking; each of the other states stops it.
              Audio94044.startBlinking(player);
              break;
            } // switch

            // The list is redrawn after every state change.
            BaseAdapter adapter = (BaseAdapter)player.getListAdapter();
            if (adapter != null)
            {
               adapter.notifyDataSetChanged();
            }
         } // refresh
         else if("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
         	if(player.seekBar == null) {
         		return;
         	}

         	// The same value sets the seek bar's progress and, once formatted by formatTime, the
         	// time text.
         	int seekPosition = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
            player.seekBar.setProgress(seekPosition);
            String timeText = Audio94044.formatTime(seekPosition);
            player.setCurrentTime(timeText);

            return;
         }
         else if("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
         	String nowPlayingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
         	// A missing or empty text shows the no-track string. Otherwise, when the service is
         	// stopped and the title is not already the no-track text, the title is blanked.
         	if (nowPlayingText == null || nowPlayingText.length() == 0) {
         		nowPlayingText = player.getString(R.string.no_track);
            }
            else if (player.audioService != null && player.audioService.getPlayerState() == PlayerState.Stopped && player.statusText != null && !player.statusText.equals(player.getString(R.string.no_track)))
            {
                nowPlayingText = "";
            }
            player.setTrackTitle(nowPlayingText);

            return;
         }
         else if("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
            // Rien a faire !

            return;
         }
         else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
            // An error without a message leaves the title as it was.
            String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
            if (errorMessage != null)
            {
               player.setTrackTitle(errorMessage);
            }
        }
        return;
    }
}
