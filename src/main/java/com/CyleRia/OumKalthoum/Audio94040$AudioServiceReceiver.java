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
			// Broadcasts that arrive while the activity is not active are dropped.
			if (owner.isActive()) {				

				if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
					final String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
					final int trackType = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);

					// update UI
					switch(PlayerState.valueOf(state)) {
					case Preparing:
						if (owner.playerService != null) {
							owner.setNowPlayingText(owner.playerService.getNowPlayingText());
						}
						owner.showControlButtons(true);
						owner.updatePlayPauseButton();
						
						if (owner.progressBar != null) {
							owner.progressBar.setProgress(0);
						}
						owner.setPositionText("0:00");
						break;
					case Playing:
						Audio94040.updateStatus();
						owner.updateControls();
						owner.showControlButtons(true);
						owner.updatePlayPauseButton();
						break;
					case Paused:
						owner.showControlButtons(false);
						owner.showPausedState();
						break;
					case Stopped:
						// remove any texts
						owner.clearTexts();
						owner.showControlButtons(false);
						owner.updatePlayPauseButton();
						
						// Clears the now-playing text when stopped unless it already shows the
						// no-track text.
						if ((owner.nowPlayingText != null) && !owner.nowPlayingText.equals(owner.getString(R.string.no_track))) {
							owner.setNowPlayingText("");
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
					if (owner.progressBar != null) {
						final int pos = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
						// The seek position is shown as text through formatSeconds, so it is taken
						// to be in seconds.
						owner.progressBar.setProgress(pos);
						owner.setPositionText(Audio94040.formatSeconds(pos));
					}
					else {
						Audio94040.updatePosition();
					}
				}
				else if ("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
				}

				// display now-playing
				else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Audio94040.updateNowPlaying();
					// update description of what's playing
					String text = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
					if ((text != null) && (text.length() != 0)) {
						// A stopped player shows an empty text instead of the new one unless the
						// no-track text is already shown.
						if ((owner.playerService != null) && (owner.playerService.getState() == PlayerState.Stopped)
								&& (owner.nowPlayingText != null) && !owner.nowPlayingText.equals(owner.getString(R.string.no_track))) {
							text = "";
						}
					} else {
						// A missing or empty text falls back to the no-track text.
						text = owner.getString(R.string.no_track);
					}
					owner.setNowPlayingText(text);
				}
				
				// show error message
				else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
					final String txt = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
					if (txt != null) {
						owner.setNowPlayingText(txt);
					}
				}
			}
		}
    }
