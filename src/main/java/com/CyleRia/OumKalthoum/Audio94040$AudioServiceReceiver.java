/*
 * Keeps an Audio94040 screen in step with player broadcasts: state changes set the play/pause
 * buttons, time blink, seek bar and title, while other broadcasts update the position, the
 * now-playing text or an error message. Every broadcast is ignored unless
 * owner.isPlayingPlaylist() is true.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

	public class Audio94040$AudioServiceReceiver extends BroadcastReceiver {

		final Audio94040 owner;
		public Audio94040$AudioServiceReceiver(final Audio94040 activity) {
			super();
			owner = activity;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (owner.isPlayingPlaylist()) {				

				if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
					final String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
					final int trackType = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

					// update UI
					switch(PlayerState.valueOf(state)) {
					case Preparing:
						if (owner.audioService != null) {
							owner.setTrackTitle(owner.audioService.getNowPlayingText());
						}
						owner.updatePlayPauseButtons(true);
						owner.stopTimeBlink();
						
						if (owner.seekBar != null) {
							owner.seekBar.setProgress(0);
						}
						owner.setCurrentTimeText("0:00");
						break;
					case Playing:
						owner.refreshSeekBar();
						owner.updatePlayPauseButtons(true);
						owner.stopTimeBlink();
						break;
					case Paused:
						owner.updatePlayPauseButtons(false);
						owner.startTimeBlink();
						break;
					case Stopped:
						// remove any texts
						owner.resetSeekBar();
						owner.updatePlayPauseButtons(false);
						owner.stopTimeBlink();
						
						// Clears the title only when it does not already show the no-track text.
						if ((owner.statusText != null) && !owner.statusText.equals(owner.getString(R.string.no_track))) {
							owner.setTrackTitle("");
						}
						break;
					default:
						break;
					}
					
					// refresh the list
					final BaseAdapter ap = (BaseAdapter)owner.getListAdapter();
					if (ap != null) {
						ap.notifyDataSetChanged();
					}
					
				}
				// update seekbar
				else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
					if (owner.seekBar != null) {
						final int pos = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
						owner.seekBar.setProgress(pos);
						// The same value drives the bar and the time label, so the seek bar range
						// and TimeFormatter must use the same units.
						owner.setCurrentTimeText(TimeFormatter.format(pos));
					}
				}
				else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				}

				// display now-playing
				else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					// update description of what's playing
					String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
					// Null or empty text shows the no-track message. Non-empty text is blanked
					// while the player is stopped, unless the title already shows no-track.
					if ((text != null) && (text.length() != 0)) {
						if ((owner.audioService != null) && (owner.audioService.getPlayerState() == PlayerState.Stopped)
								&& (owner.statusText != null) && !owner.statusText.equals(owner.getString(R.string.no_track))) {
							text = "";
						}
					} else {
						text = owner.getString(R.string.no_track);
					}
					owner.setTrackTitle(text);
				}
				
				// show error message
				else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
					final String txt = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
					if (txt != null) {
						owner.setTrackTitle(txt);
					}
				}
			}
		}
    }
