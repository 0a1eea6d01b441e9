/*
 * Updates an Audio94058 player screen from the audio service's broadcasts. State changes drive the
 * play/pause buttons, the loading indicator and the seek bar. Position changes move the seek bar
 * and time label, and text broadcasts set the track title or show an error message. All of this is
 * skipped unless audio.isPlayingCurrentPlaylist() is true, so broadcasts about another playlist
 * leave the screen as it is.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94058$AudioServiceReceiver extends BroadcastReceiver {

	final Audio94058 audio;

	public Audio94058$AudioServiceReceiver(Audio94058 audio) {
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String intent_action = intent.getAction();
		
		if (audio.isPlayingCurrentPlaylist()) {

			// state change
			if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(intent_action)) {
				
				// The STATE extra must be a PlayerState constant name, which valueOf maps back to
				// the enum.
				PlayerState state = PlayerState.valueOf(
						intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE")
				);
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
	
				switch (state) {
					// Preparing resets the position to 0 and the time to 0:00, and takes the title
					// from the service.
					case Preparing:
	
						// play button
						if (audio.mAudioService != null) {
							audio.setTrackTitle(audio.mAudioService.getNowPlayingText());
						}
						audio.updatePlayPauseButtons(true);
						Audio94058.hideLoadingIndicator(audio);
						
						if (audio.mSeekBar != null) {
							audio.mSeekBar.setProgress(0);
						}
						audio.setCurrentTime("0:00");
						
						break;
					case Playing:
						audio.updateSeekBar();
						// play button
						audio.updatePlayPauseButtons(true);
						Audio94058.hideLoadingIndicator(audio);
						
						break;
					// Paused shows the loading indicator, just as PlaylistManagerReceiver does
					// after a load into a paused player.
					case Paused:
						// play button
						audio.updatePlayPauseButtons(false);
						Audio94058.showLoadingIndicator(audio);
						
						break;
					case Stopped:
						Audio94058.resetSeekBar(audio);
						audio.updatePlayPauseButtons(false);
						Audio94058.hideLoadingIndicator(audio);
						// The title is cleared on stop unless the status text already equals the
						// no-track string, so that message survives a stop.
						if (audio.mStatusText != null
								&& !audio.mStatusText.equals(audio.getString(R.string.no_track))
								) {
							audio.setTrackTitle("");
						}
						
						break;
					default:
						break;
				}
	
				// Any state change redraws the list rows, and the cast requires the list adapter
				// to be a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			// time change
			} else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(intent_action)) {

				if (audio.mSeekBar != null) {
					// update current position
					int seek_position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					audio.mSeekBar.setProgress(seek_position);
					audio.setCurrentTime(Audio94058.formatTime(seek_position));

				}

			// now playing text update
			} else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intent_action)) {

				String extra_text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Empty or missing text becomes the no-track string; non-empty text is blanked
				// while the service is stopped, as in the Stopped case, unless the status already
				// shows no-track.
				if (extra_text == null
						|| extra_text.length() == 0) {
					
					extra_text = audio.getString(R.string.no_track);
					
				} else if (audio.mAudioService != null
							&& audio.mAudioService.getPlayerState() == PlayerState.Stopped	
							&& audio.mStatusText != null
							&& !audio.mStatusText.equals(audio.getString(R.string.no_track))
							) {
					// clear the text while stopped,
					// unless it already shows "no track"

					extra_text = "";
				}

				audio.setTrackTitle(extra_text);

			} else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(intent_action)) {

				// nothing to do

			// error broadcast
			} else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(intent_action)) {

				// Only a non-null message replaces the title; an ERROR without one changes
				// nothing.
				String extra_error_message = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if (extra_error_message != null) {
					audio.setTrackTitle(extra_error_message);
				}
			}
		}
	}
}
