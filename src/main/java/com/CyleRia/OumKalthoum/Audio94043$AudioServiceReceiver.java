/*
 * Updates the owner's player screen from playback broadcasts, and only while
 * owner.isPlayingPlaylist() is true; otherwise every broadcast is ignored. A state change sets the
 * play/pause buttons, the blinking time display, the title and the seek bar, then refreshes the
 * list. A position change moves the seek bar and the time text. A now-playing text change sets the
 * title, and an error message is shown as the title.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94043$AudioServiceReceiver extends BroadcastReceiver {
    final Audio94043 owner;
    public Audio94043$AudioServiceReceiver(final Audio94043 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (owner.isPlayingPlaylist()) {
            if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
                // Enum.valueOf throws if the state extra is missing or is not a PlayerState
                // constant name, so senders must always include it.
                final PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE"));
                intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
                switch (state) {
                    case Stopped:
	                    owner.resetProgress();
                        owner.updatePlayPauseButtons(false);
                        owner.stopTimeBlink();
						// The title is cleared only when the status text is not already the
						// no-track message, so that message stays on screen after stopping.
						if( owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)) ) {
                            owner.setTrackTitle("");
                        }
                        break;

                    case Preparing:
						// If the service is bound, its now-playing text becomes the title. The
						// seek bar and the time then restart at 0 and "0:00" for the new track.
						if (owner.audioService != null) {
                            owner.setTrackTitle(owner.audioService.getNowPlayingText());
                        }
                        owner.updatePlayPauseButtons(true);
                        owner.stopTimeBlink();

                        if (owner.seekBar != null) {
                            owner.seekBar.setProgress(0);
                        }
                        owner.setCurrentTime("0:00");
                        break;

                    case Playing:
                        owner.refreshPlaybackUi();
                        owner.updatePlayPauseButtons(true);
                        owner.stopTimeBlink();
                        break;

                    case Paused:
                        owner.updatePlayPauseButtons(false);
                        owner.startTimeBlink();
                        break;
                }
                // This runs for every state, including any not named in the switch. The cast
                // assumes the list adapter is a BaseAdapter and throws otherwise.
                final BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
                // Update the timeline display
				if( owner.seekBar != null ) {
                    // A missing position falls back to 0. The same number is used as the seek bar
                    // progress and as the input to TimeFormatter, so both must use the same units.
                    final int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					owner.seekBar.setProgress(position);
                    owner.setCurrentTime(TimeFormatter.format(position));
				}
            } else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Set the title; an empty text falls back to the no-track message,
				// and a stopped player clears the title unless it already shows that message
				String playingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				if (playingText == null || playingText.length() == 0) {
					playingText = owner.getString(R.string.no_track);
				}
				else if (owner.audioService != null && owner.audioService.getPlayerState() == PlayerState.Stopped) {
					if( owner.statusText != null && !owner.statusText.equals(owner.getString(R.string.no_track)) ) {
						playingText = "";
					}
				}
				owner.setTrackTitle(playingText);
			} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
				// Show the error as the track title
				String playingText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				// A null message leaves the current title as it is.
				if( playingText != null ) {
                    owner.setTrackTitle(playingText);
				}
			}
        }
    }
}
