/*
 * Updates the activity's playback controls from the audio service's broadcasts, but only while the
 * activity is playing its own playlist; otherwise every broadcast is ignored. State changes drive
 * the play/pause buttons, the ticker and the seek bar, position updates move the seek bar and
 * elapsed time, and text and error broadcasts set the track title. The activity is fixed at
 * construction, and each broadcast reads and writes its fields directly.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Listens to broadcasts sent by the audio service.
 */
public class Audio94038$AudioServiceReceiver extends BroadcastReceiver {

	final Audio94038 activity;

	public Audio94038$AudioServiceReceiver(Audio94038 media) {
		activity = media;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		if ( activity.isPlayingOwnPlaylist() ) {

			//
			// When audio state changes, keep our local state in sync and
			// update player controls
			//
			if ( "com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action) ) {
				String stateName =
						intent.getStringExtra(
								"com.CyleRia.OumKalthoum.extra.STATE");
				intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlayerState constant; a missing or
				// unknown name makes valueOf throw before the default case is reached.
				switch ( PlayerState.valueOf(stateName) ) {
					case Preparing:
						if ( activity.audioService != null ) {
							activity.setTrackTitle(
									activity.audioService.getNowPlayingText());
						}

						// Preparing counts as playing for the buttons, and the bar and clock
						// restart at 0:00 for the new track.
						activity.updatePlayPauseButtons(true);
						Audio94038.stopTickerAndShowTime(activity);
						if ( activity.seekBar != null ) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						activity.updatePlaybackUi();
						activity.updatePlayPauseButtons(true);
						Audio94038.stopTickerAndShowTime(activity);
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						Audio94038.startTicker(activity);
						break;
					case Stopped:
						Audio94038.resetSeekBar(activity);
						activity.updatePlayPauseButtons(false);
						Audio94038.stopTickerAndShowTime(activity);
						// The title is blanked only when it does not already show the no-track
						// text, so that message stays after a stop.
						if ( activity.statusText != null &&
								!activity.statusText.equals(
										activity.getString(R.string.no_track)) ) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if ( adapter != null ) {
					adapter.notifyDataSetChanged();
				}
			}
			//
			// When playback position changes, fill in the new time elapsed
			//
			else if ( "com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action) ) {
				if ( activity.seekBar != null ) {
					int playbackPositionMillisecs =
							intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
					// The position extra is in milliseconds and defaults to 0, so a broadcast
					// without it sends the bar back to the start.
					activity.seekBar.setProgress(playbackPositionMillisecs);
					activity.setCurrentTime(Audio94038.formatTime(playbackPositionMillisecs));
				}
			}
			// Show the new now-playing text
			else if ( "com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
				String text =
						intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
				// Null or empty text falls back to the no-track string; other text is blanked
				// while the service is stopped, unless the title already shows that string.
				if ( text == null || text.length() == 0 ) {
					text = activity.getString(R.string.no_track);
				}
				else if ( activity.audioService != null &&
						activity.audioService.getPlayerState() == PlayerState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(
								activity.getString(R.string.no_track)) ) {

					text = "";
				}
				activity.setTrackTitle(text);
			}
			else if ( "com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action) ) {
				// Track changes need no handling here.
			}
			else if ( "com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action) ) {
				String msg =
						intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
				if ( msg != null ) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
