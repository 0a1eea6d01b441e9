/*
 * Reacts to playlist manager broadcasts for an Audio95412 host. For a loaded or expanded playlist
 * it fetches the playlist from Audio95412_PlaylistManager.getCurrentPlaylist, since the broadcast
 * carries none, keeps the screen's current repeat mode and play order, and refreshes the service,
 * list and mode indicators; a loaded playlist is also saved through host.savePlaylist. A
 * not-loaded result calls host.expandPlaylist instead. An ERROR whose status is ERROR_EXPANDING
 * hides the progress spinner, as a finished expansion does.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95412$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio95412 host;

    public Audio95412$PlaylistManagerReceiver(Audio95412 host) {
        this.host = host;
    }

    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();

                if ("com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction)) {

                    // Computed before host.playlist is replaced: true when the service has no
                    // playlist or still holds the host's old one, so the service is switched and
                    // reset only if it was not playing some other playlist.
                    boolean doBegin = host.audioService != null &&
                                (host.audioService.getPlaylist() == null ||
                                host.audioService.getPlaylist().isSameAs(host.playlist));
                    // Read before the swap so the user's repeat and order settings carry over to
                    // the new playlist.
                    RepeatMode repeatMode = host.getRepeatMode();
                    PlayOrder playlistMode = host.getPlaylistMode();
                    Playlist newPlaylist = Audio95412_PlaylistManager.getCurrentPlaylist();
                    if (newPlaylist != null) {
                        host.playlist = newPlaylist;
                        host.playlist.setRepeatMode(repeatMode);
                        host.playlist.setPlayOrder(playlistMode);
                        host.updateServicePlaylist(host.playlist);
                        host.updateListAdapter(host.getListView());
                        host.updateModeIndicators();
                        host.savePlaylist();
                        if (doBegin) {
                            host.audioService.setPlaylist(host.playlist);
                            host.audioService.reset();
                        }
                        host.updateSeekBar();
                        // After the swap, a paused player gets its blinking indicator back.
                        if (host.audioService != null &&
                                host.serviceBound &&
                                host.audioService.getPlayerState() == PlayerState.Paused) {
                            host.startBlinking();
                        }
                    }
                } else if ("com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction)) {
                    host.expandPlaylist();
                } else if ("com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction)) {
                    // Same test as for a loaded playlist, taken before host.playlist changes.
                    boolean doBegin = host.audioService != null &&
                            (host.audioService.getPlaylist() == null ||
                            host.audioService.getPlaylist().isSameAs(host.playlist));
                    RepeatMode repeatMode = host.getRepeatMode();
                    PlayOrder playlistMode = host.getPlaylistMode();
                    Playlist newPlaylist = Audio95412_PlaylistManager.getCurrentPlaylist();
                    if (newPlaylist != null) {
                        host.playlist = newPlaylist;
                        host.playlist.setRepeatMode(repeatMode);
                        host.playlist.setPlayOrder(playlistMode);
                        host.updateServicePlaylist(host.playlist);
                        host.updateListAdapter(host.getListView());
                        host.updateModeIndicators();
                        if (doBegin) {
                            host.audioService.setPlaylist(host.playlist);
                            host.audioService.reset();
                        }
                    }
                    // The spinner is hidden even when no playlist could be fetched.
                    host.hideProgressSpinner();
                } else if ("com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction)) {
                } else if ("com.CyleRia.OumKalthoum.Audio95412.PlaylistManager.broadcast.ERROR".equals(intentAction)) {
                    String statusName = intent.getStringExtra("com.CyleRia.OumKalthoum.PlaylistManager.extra.STATUS");
                    if (statusName != null) {
                        // STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING changes
                        // the screen, and other error statuses leave it as it is.
                        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                        switch (status) {
                            case ERROR_EXPANDING:
                                host.hideProgressSpinner();
                                break;
                        }
                    }
                }
            }
        }
