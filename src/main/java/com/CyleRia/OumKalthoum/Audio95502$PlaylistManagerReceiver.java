package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for data received from the PlaylistManager.
 */
public class Audio95502$PlaylistManagerReceiver extends BroadcastReceiver {
final Audio95502 activity;
public Audio95502$PlaylistManagerReceiver(Audio95502 activity) { this.activity = activity; }
@Override public void onReceive(Context context, Intent intent) { String action = intent.getAction(); if("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) { // handle the PLAYLIST_LOADED action
// Computed before the activity's playlist is replaced, so it compares against the previous one. It
// is true when the service has no playlist.
boolean tracksLoaded = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
RepeatMode repeatMode = this.activity.getRepeatMode(); // retrieve the repeat mode
PlayOrder playOrder = this.activity.getPlaylistMode(); // retrieve the playlist mode
Playlist playlist = Audio95502_PlaylistManager.getCurrentPlaylist(); // retrieve the loaded playlist
if(playlist != null) {
this.activity.playlist = playlist; // cache the current playlist
// The activity's current repeat mode and play order replace whatever the loaded playlist carried.
this.activity.playlist.setRepeatMode(repeatMode); // set the repeat mode
this.activity.playlist.setPlayOrder(playOrder); // set the playlist mode
this.activity.updateServicePlaylist(this.activity.playlist);
this.activity.refreshList(this.activity.getListView());
this.activity.updateModeIcons();
// Only loads write the activity cache here. The expand branch below does not.
this.activity.savePlaylistToCache();
if(tracksLoaded) {
this.activity.audioService.setPlaylist(this.activity.playlist); // set the playlist in the AudioService
this.activity.audioService.reset(); // reset the AudioService to the new playlist
}
this.activity.updatePlaybackUi();
// make sure the Media Player UI updates properly
if(this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getPlayerState() == PlayerState.Paused) {
this.activity.startBlinking();
}
}
} else if("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
// the playlist couldn't be loaded
this.activity.expandPlaylist(); // expand the playlist
} else if("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
boolean tracksLoaded = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
// handle the PLAYLIST_EXPANDED action - update the UI
RepeatMode repeatMode = this.activity.getRepeatMode();
PlayOrder playOrder = this.activity.getPlaylistMode(); // retrieve the playlist mode
Playlist playlist = Audio95502_PlaylistManager.getCurrentPlaylist(); // retrieve the expanded playlist
if(playlist != null) {
this.activity.playlist = playlist; // cache it in the activity
this.activity.playlist.setRepeatMode(repeatMode); // set the repeat mode
this.activity.playlist.setPlayOrder(playOrder); // set the playlist mode
this.activity.updateServicePlaylist(this.activity.playlist);
this.activity.refreshList(this.activity.getListView());
this.activity.updateModeIcons();
if(tracksLoaded) {
this.activity.audioService.setPlaylist(this.activity.playlist); // set the playlist in the AudioService
this.activity.audioService.reset(); // reset the AudioService to the new playlist
}
}
// The progress indicator is hidden even when no expanded playlist is available.
this.activity.hideRefreshProgress();
} else if("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
} else if("com.CyleRia.OumKalthoum.Audio95502.PlaylistManager.broadcast.ERROR".equals(action)) {
// handle the ERROR action - update the UI as necessary
String status = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS"); // get the status
if(status != null) {
// evaluate the status
PlaylistStatus playlistManagerStatus = PlaylistStatus.valueOf(status);
switch(playlistManagerStatus) {
case ERROR_EXPANDING: {
// an error occurred while expanding the playlist
this.activity.hideRefreshProgress();
break;
}
default:
break;
}
}
} }}
