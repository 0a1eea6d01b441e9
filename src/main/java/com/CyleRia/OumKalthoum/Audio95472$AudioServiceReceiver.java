/*
 * Keeps the owner's player screen in step with player broadcasts, but only while
 * isPlayingThisPlaylist is true. State changes update the play/pause buttons, seek bar, time blink
 * and track title, then refresh the list adapter. Position changes move the seek bar and time
 * text, now-playing text changes choose the title, and errors put the message in the title. Track
 * changes are accepted but change nothing.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95472$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once by the constructor. Every handler goes through it to reach views and the audio
     * service.
     */
    final Audio95472 owner;

    // <param name="context">
    // The Context in which the receiver is running.
    // </param>
    // <param name="intent">
    // The Intent being received.
    // </param>
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        // Broadcasts that arrive while another playlist plays are dropped without any change.
        if (owner.isPlayingThisPlaylist())
        {
            // -------------------------------------------------------
            // <STATE CHANGED>
            // -------------------------------------------------------
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
            {
                final String stateString = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                // The state extra must be the exact name of a PlayerState constant. A null or
                // unknown name makes valueOf throw.
                final PlayerState state = PlayerState.valueOf(stateString);

                // States without a case change no views, but the adapter refresh below still runs.
                switch (state)
                {
                case Stopped:
                    // -----------------------------
                    // Update player screen view
                    // -----------------------------
                    owner.resetSeekBar();
                    owner.updatePlayPauseButtons(false);
                    owner.stopTimeBlink();

                    // -------------------------------------------------------------
                    // Clear the track title unless "no track" is shown
                    // ------------------------------------
                    if (owner.statusText != null)
                    {
                        // A stop clears the title unless the status text is the "no track" string,
                        // so that placeholder stays on screen.
                        if (!owner.statusText.equals(owner.getString(R.string.no_track)))
                        {
                            owner.setTrackTitle("");
                        }
                    }
                    break;

                case Paused:
                    owner.updatePlayPauseButtons(false);
                    owner.startTimeBlink();
                    break;

                case Playing:
                    owner.updateControls();
                    // ------------------------------
                    // Update the player screen view
                    // ------------------------------
                    owner.updatePlayPauseButtons(true);
                    owner.stopTimeBlink();
                    break;

                // The title comes from the service's now-playing text. The seek bar and time
                // restart at zero because the track hasn't begun.
                case Preparing:
                    if (owner.audioService != null)
                    {
                        owner.setTrackTitle(owner.audioService.getNowPlayingText());
                    }

                    // ---------------------------------------------------
                    // Update the player screen view
                    // ---------------------------------------------------
                    owner.updatePlayPauseButtons(true);
                    owner.stopTimeBlink();

                    // -------------------------------
                    // Reset the seek bar and time
                    // -------------------------------
                    if (owner.seekBar != null)
                    {
                        owner.seekBar.setProgress(0);
                    }
                    owner.setCurrentTime("0:00");
                    break;
                }

                // Every state change ends by telling the list to redraw. The adapter must be a
                // BaseAdapter, or the cast throws ClassCastException.
                BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            // -------------------------------------------------------
            // </STATE CHANGED>
            // -------------------------------------------------------

            // -------------------------------------------------------
            // <POSITION CHANGED>
            // -------------------------------------------------------
            else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
            {
                // -------------------------------------------------------
                // Update the seek bar
                // -------------------------------------------------------
                if (owner.seekBar != null)
                {
                    // A missing extra gives 0. The same value sets the seek bar and, through
                    // formatTime, the time text.
                    final int progress = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(progress);
                    owner.setCurrentTime(Audio95472.formatTime(progress));
                }
            }
            // -------------------------------------------------------
            // </POSITION CHANGED>
            // -------------------------------------------------------

            // -------------------------------------------------------
            // <NOW PLAYING TEXT CHANGED>
            // -------------------------------------------------------
            else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // -------------------------------------------------------
                // Update the view with the "now playing" text.
                // -------------------------------------------------------
                final String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
                String actualText;

                // There are three outcomes. Null or empty text gives "no track". A stopped player
                // whose status text isn't "no track" gives "". Any other case shows the text as
                // sent. For example, "Song A" sent while stopped with a title showing becomes "".
                if ((text == null) || (text.length() == 0))
                {
                    // ------------------------------------------------------------
                    // No text given, show "no track"
                    // ------------------------------------------------------------
                    actualText = owner.getString(R.string.no_track);
                }
                else if ((owner.audioService != null) &&
                         (owner.audioService.getPlayerState() == PlayerState.Stopped) &&
                        (owner.statusText != null) &&
                        !owner.statusText.equals(owner.getString(R.string.no_track)))
                {
                    // ------------------------------------
                    // Stopped: clear the track title
                    // ------------------------------------
                    actualText = "";
                }
                else
                {
                    actualText = text;
                }
                // ------------------------------------
                // Set the new text, may be same as old
                // ------------------------------------
                owner.setTrackTitle(actualText);
            }
            // -------------------------------------------------------
            // </NOW PLAYING TEXT CHANGED>
            // -------------------------------------------------------

            // -------------------------------------------------------
            // <TRACK CHANGED>
            // -------------------------------------------------------
            else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing to do for track changes
            }
            // -------------------------------------------------------
            // </TRACK CHANGED>
            // -------------------------------------------------------

            // -------------------------------------------------------
            // <ERROR>
            // -------------------------------------------------------
            else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action))
            {
                // Without a message the title stays as it was.
                final String message = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
                if (message != null)
                {
                    owner.setTrackTitle(message);
                }
            }
            // -------------------------------------------------------
            // </ERROR>
            // -------------------------------------------------------
        }
    }

    public Audio95472$AudioServiceReceiver(Audio95472 owner)
    { this.owner = owner; }
}
