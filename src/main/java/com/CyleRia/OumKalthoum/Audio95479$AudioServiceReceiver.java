/*
 * Updates the owning activity's title, play/pause buttons, blinking indicator and seek bar from
 * player broadcasts, but only while the owner is playing its playlist. State changes are handled
 * case by case and then refresh the list adapter. Position, now-playing text and error broadcasts
 * each update a single part of the screen.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

    /** Broadcast receiver that notifies of important AudioService status events (state changes, position changes, etc). */
    public class Audio95479$AudioServiceReceiver extends BroadcastReceiver {
    	
    	final Audio95479 owner;
    	
    	public Audio95479$AudioServiceReceiver(Audio95479 audioActivity) {
    		super();
    		this.owner = audioActivity;
    	}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// Guards every action, so broadcasts received while isPlayingPlaylist() is false
			// change nothing.
			if (this.owner.isPlayingPlaylist()) {
				if ("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE");
					intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0);
					// The state extra must hold a PlayerState name for valueOf to map it.
					PlayerState state = PlayerState.valueOf(stateName);
					switch (state) {
					
					case Preparing:
						if(this.owner.audioService != null) {
							this.owner.setTrackTitle(this.owner.audioService.getNowPlayingText());
						}
				    	this.owner.updatePlayPauseButtons(true);
						this.owner.stopBlinking();
						if(this.owner.seekBar != null) {
							this.owner.seekBar.setProgress(0);
				    	}
						this.owner.setCurrentTime("0:00");
						break;

					// The title is cleared only when it does not already show the no-track text,
					// so that placeholder stays visible after stopping.
					case Stopped:
				    	this.owner.resetProgress();
					   	this.owner.updatePlayPauseButtons(false);
						this.owner.stopBlinking();
						if(this.owner.statusText != null
								&& ! this.owner.statusText.equals(this.owner.getString(R.string.no_track)) ) {
							this.owner.setTrackTitle("");
						}
						break;
						
					case Playing:
						this.owner.updateSeekBar();
					   	this.owner.updatePlayPauseButtons(true);
						this.owner.stopBlinking();
						break;

					case Paused:
					   	this.owner.updatePlayPauseButtons(false);
						this.owner.startBlinking();
						break;
						
					default:
						break;
					}
					// Runs after every state change, including states the switch ignores, so list
					// rows are redrawn each time.
					BaseAdapter listAdapter = (BaseAdapter)this.owner.getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else if ("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
					if(this.owner.seekBar != null) {
						// The same position sets the seek bar progress and, once formatted, the
						// elapsed time text.
						int position = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
						this.owner.seekBar.setProgress(position);
						this.owner.setCurrentTime(TimeFormatter.format(position));
					}
				}
				else if ("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String trackTitle = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
					// A missing or empty text shows the no-track placeholder; a real title is
					// blanked while the player is stopped, unless the placeholder is already
					// shown.
					if (   trackTitle == null 
						|| trackTitle.length() == 0)
						trackTitle = this.owner.getString(R.string.no_track);
					else if (   this.owner.audioService != null
							&& this.owner.audioService.getPlayerState() == PlayerState.Stopped
							&& this.owner.statusText != null
							&& ! this.owner.statusText.equals(this.owner.getString(R.string.no_track)) ) {
						// player has stopped; clear track title
						trackTitle = "";
					}
					this.owner.setTrackTitle(trackTitle);
				}
				else if("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
					// nothing to do
				}
				else if ("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(action)) {
					// The error message takes the title's place; a missing message leaves the
					// title unchanged.
					String trackTitle = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");
					if (trackTitle != null)
						this.owner.setTrackTitle(trackTitle);
				}
				
			}
		}
    }
