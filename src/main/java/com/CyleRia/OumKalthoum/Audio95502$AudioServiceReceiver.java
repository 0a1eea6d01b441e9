package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver for data received from the AudioService.
 */
public class Audio95502$AudioServiceReceiver extends BroadcastReceiver {
final Audio95502 activity;
public Audio95502$AudioServiceReceiver(Audio95502 activity) { this.activity = activity; }
/**
 * Every action is ignored unless the activity is showing the playlist the service is playing.
 */
@Override public void onReceive(Context context, Intent intent) { String intentAction = intent.getAction(); if(this.activity.isPlayingThisPlaylist()) { // check if the broadcast pertains to the current playlist
if("com.CyleRia.OumKalthoum.broadcast.STATE_CHANGED".equals(intentAction)) {
// handle track state changes, updating the seek bar accordingly
String state = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.STATE"); // get state
intent.getIntExtra("com.CyleRia.OumKalthoum.extra.PLAYER_TYPE", 0); // the player type is read but not used
// valueOf throws on a null or unknown state string, so STATE_CHANGED must always carry a
// PlayerState name.
PlayerState playerState = PlayerState.valueOf(state);
switch(playerState) {
case Playing:
this.activity.updatePlaybackUi(); // update the UI
this.activity.updatePlayPauseButtons(true);
this.activity.stopBlinking();
break;
case Paused:
this.activity.updatePlayPauseButtons(false);
this.activity.startBlinking();
break;
case Stopped:
this.activity.resetSeekBar();
this.activity.updatePlayPauseButtons(false);
this.activity.stopBlinking();
// Clears the title only when it is not already the "no track" text.
if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
this.activity.setTrackTitle("");
}
break;
case Preparing:
if(this.activity.audioService != null) {
this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
}
this.activity.updatePlayPauseButtons(true);
this.activity.stopBlinking();
if(this.activity.seekBar != null) {
this.activity.seekBar.setProgress(0);
}
this.activity.setTimeCurrent("0:00");
break;
default:
break;
}
// refresh the playlist view
BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
if(adapter != null) {
adapter.notifyDataSetChanged();
}
} else if("com.CyleRia.OumKalthoum.broadcast.POSITION_CHANGED".equals(intentAction)) {
// handle position changes, updating the seek bar accordingly
if(this.activity.seekBar != null) {
// The position is in milliseconds and is used directly as seek bar progress, so the bar's max must
// also be in milliseconds.
int playbackTimeMillis = intent.getIntExtra("com.CyleRia.OumKalthoum.extra.SEEK_POSITION", 0);
this.activity.seekBar.setProgress(playbackTimeMillis);
this.activity.setTimeCurrent(TimeFormatter.format(playbackTimeMillis));
} else {
// With no seek bar yet, it is initialized instead of updated.
this.activity.resetSeekBar();
}
} else if("com.CyleRia.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {
// handles the now playing text changes, updating the activity title
// accordingly
String statusText = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.NOW_PLAYING_TEXT");
// check the status of the audio service
if(statusText == null || statusText.length() == 0) {
// A null or empty text is shown as the "no track" string.
statusText = this.activity.getString(R.string.no_track);
} else if(this.activity.audioService != null && this.activity.audioService.getPlayerState() == PlayerState.Stopped) {
// check if the status text matches the "No Track" text
if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
// A stopped player shows a blank title rather than a stale track name, unless "no track" is
// already showing.
statusText = "";
}
}
this.activity.setTrackTitle(statusText);
} else if("com.CyleRia.OumKalthoum.broadcast.TRACK_CHANGED".equals(intentAction)) {
// track changes need no handling here
} else if("com.CyleRia.OumKalthoum.broadcast.ERROR".equals(intentAction)) {
// handles errors, updating the activity title as necessary
String errorMessage = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE"); // get error message
if(errorMessage != null) {
this.activity.setTrackTitle(errorMessage);// set the activity title
}
} } }}
