/*
 * Updates the owning player screen from audio-service broadcasts, and ignores them all while the
 * owner is not playing a playlist. A state change sets the play/pause buttons, the refresh timer,
 * the seek bar and the title, then redraws the list. A position change moves the seek bar and time
 * label. Now-playing text and error messages replace the title.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/*******************************************************************************
 * Receives broadcast intents from the audio service and updates the UI.
 */
public class Audio95486$AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * Set once in the constructor. Every update goes through this activity's fields and static
   * helpers.
   */
  final Audio95486 owner;
  /** Class constructor.
   *
   * @param   audio95486Activity  the GUI thread main class
   */
  public Audio95486$AudioServiceReceiver(Audio95486 audio95486Activity)
  {
    super();
    owner = audio95486Activity;
  }
  /**
    * A {@link android.content.BroadcastReceiver} receiving Intents from
    * various Activities and Services. A receiver contains filters for the
    * events it is interested in. If a broadcast message matches that filter
    * then the receiver's onReceive method is called.
    *
    * @param context     the context
    * @param intent      the Intent that was broadcasted
    */
   @Override
   public void onReceive(Context context, Intent intent)
   {
     // While no playlist is playing, every broadcast is dropped before its action is read.
     if (!owner.isPlayingPlaylist())
     {
       return;
     }
     final String action = intent.getAction();
     if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
     {
       final String STATE    =
         intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
       intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
       switch (PlayerState.valueOf(STATE))
       {
         // Preparing shows the service's now-playing text if the service is bound, then sets the
         // seek bar to 0 and the time to "0:00".
         case Preparing:
         {
           if (owner.audioService != null)
           {
             owner.setTrackTitle(owner.audioService.getNowPlayingText());
           }
           owner.updatePlayPauseButtons(true);
           Audio95486.stopRefreshTimer(owner);
           if (owner.seekBar != null)
           {
             owner.seekBar.setProgress(0);
           }
           owner.setCurrentTime("0:00");
           break;
         }
         case Playing:
         {
           owner.updateSeekBar();
           owner.updatePlayPauseButtons(true);
           Audio95486.stopRefreshTimer(owner);
           break;
         }
         // Only Paused starts the refresh timer. Preparing, Playing and Stopped stop it.
         case Paused:
         {
           owner.updatePlayPauseButtons(false);
           Audio95486.startRefreshTimer(owner);
           break;
         }
         case Stopped:
         {
           Audio95486.resetProgress(owner);
           owner.updatePlayPauseButtons(false);
           Audio95486.stopRefreshTimer(owner);
           // On Stopped, the title is cleared unless it is null or already shows the no_track
           // text.
           if ((owner.statusText == null) || (owner.statusText.
             equals(owner.getString(R.string.no_track))))
           {
             break;
           }
           else
           {
             // Stop showing when stopped
             owner.setTrackTitle("");
             break;
           }
         }
         default:
         {
           break;
         }
       }
       // Runs after every handled or unhandled state, so the list rows redraw to match the new
       // player state.
       BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
       if (adapter != null)
       {
         adapter.notifyDataSetChanged();
       }
     }
     else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
     {
       if (owner.seekBar != null)
       {
         int position =
           intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
         owner.seekBar.setProgress(position);
         // The same position value sets both the seek progress and the formatted time label.
         owner.setCurrentTime(Audio95486.formatTime(position));
       }
     }
     else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
     {
       String text =
         intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
       // Empty or missing text shows no_track. Otherwise, if the service is stopped and the title
       // is not already no_track, the title is blanked instead.
       if ((text == null) || (text.length() == 0))
       {
         text = owner.getString(R.string.no_track);
       }
       else if ((owner.audioService != null) &&
         (owner.audioService.getPlayerState() == PlayerState.Stopped) &&
         (owner.statusText != null) &&
         (!owner.statusText.equals(owner.getString(R.string.no_track))))
       {
         // Stop showing whenever stopped
         text = "";
       }
       owner.setTrackTitle(text);
     }
     else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
     {
       // Nothing to update on a track change.
     }
     else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
     {
       final String message =
         intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
       // A broadcast without a message leaves the current title unchanged.
       if (message != null)
       {
         owner.setTrackTitle(message);
       }
     }
   }
}
